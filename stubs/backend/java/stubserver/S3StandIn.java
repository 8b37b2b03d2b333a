/*
 * Stands in for Amazon S3 (s3.amazonaws.com and the regional and bucket host names): the AWS
 * SDK's PutObject stores the bytes (decoding its aws-chunked streaming body) and gets back the
 * ETag it checks against its own MD5; a HEAD on the bucket tells the SDK the bucket's region; GET
 * serves a stored file back, as the image loader asks for it.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class S3StandIn {

    public static class StoredObject {
        public final byte[] bytes;
        public final String contentType;
        public final String etag;

        StoredObject(byte[] bytes, String contentType, String etag) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    private final Map<String, StoredObject> objects = new LinkedHashMap<>();

    /** A stored object, or null. */
    public synchronized StoredObject get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** The stored objects as "bucket/key". */
    public synchronized List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    synchronized void reset() {
        objects.clear();
    }

    private static Http.Reply error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>";
        return new Http.Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    synchronized Http.Reply handle(Http.Request r) {
        String bucket;
        String key;
        int dot = r.host.indexOf(".s3");
        if (dot > 0) {
            bucket = r.host.substring(0, dot);
            key = r.path.substring(1);
        } else {
            String p = r.path.substring(1);
            int slash = p.indexOf('/');
            bucket = slash < 0 ? p : p.substring(0, slash);
            key = slash < 0 ? "" : p.substring(slash + 1);
        }
        if (bucket.isEmpty()) {
            return error(400, "InvalidRequest", "No bucket given.");
        }
        // Any request without a key gets 200 and us-east-1, whatever the method and whether the
        // bucket exists, unlike S3, which answers 404 for a missing bucket and lists keys on a
        // bucket GET.
        if (key.isEmpty()) {
            return new Http.Reply(200, "application/xml", new byte[0]).header("x-amz-bucket-region", "us-east-1");
        }
        String name = bucket + "/" + key;
        switch (r.method) {
            case "PUT": {
                byte[] bytes = r.body;
                String sha = r.header("x-amz-content-sha256");
                String encoding = r.header("Content-Encoding");
                // Chunks are unwrapped without checking their signatures, and no request signature
                // is checked at all, unlike S3.
                if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
                    bytes = unchunk(bytes);
                }
                String decodedLength = r.header("x-amz-decoded-content-length");
                if (decodedLength != null && Long.parseLong(decodedLength.trim()) != bytes.length) {
                    return error(400, "IncompleteBody", "The body does not have the announced length.");
                }
                byte[] md5 = md5(bytes);
                String contentMd5 = r.header("Content-MD5");
                if (contentMd5 != null && !contentMd5.trim().equals(Base64.getEncoder().encodeToString(md5))) {
                    return error(400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
                }
                String etag = "\"" + hex(md5) + "\"";
                String type = r.header("Content-Type");
                // Objects go into any bucket name, unlike S3, which answers NoSuchBucket for a
                // bucket that does not exist.
                objects.put(name, new StoredObject(bytes, type == null ? "application/octet-stream" : type, etag));
                return new Http.Reply(200, "application/xml", new byte[0]).header("ETag", etag);
            }
            case "GET":
            case "HEAD": {
                // Range headers are ignored and the whole object comes back with 200, unlike S3,
                // which answers a Range with 206.
                StoredObject o = objects.get(name);
                if (o == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.");
                }
                return new Http.Reply(200, o.contentType, o.bytes).header("ETag", o.etag);
            }
            case "DELETE":
                objects.remove(name);
                return new Http.Reply(204, "application/xml", new byte[0]);
            default:
                return error(405, "MethodNotAllowed", "The method is not allowed here.");
        }
    }

    /** Decodes "size;chunk-signature=...\r\n data \r\n" chunks up to the empty last one. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int end = pos;
            while (end + 1 < body.length && !(body[end] == '\r' && body[end + 1] == '\n')) {
                end++;
            }
            if (end + 1 >= body.length) {
                break;
            }
            String header = new String(body, pos, end - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            pos = end + 2;
            if (size == 0 || pos + size > body.length) {
                break;
            }
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
