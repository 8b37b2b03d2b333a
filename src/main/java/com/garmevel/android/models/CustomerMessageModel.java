/*
 * Holds a conversation with another customer: their name and image link, plus a list of messages
 * that Gson reads from the Messages array. Messages compare by the instant parsed from their date
 * text, so Collections.sort can put the list in time order. The list itself stays in JSON order
 * until a caller sorts it.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CustomerMessageModel {

    @SerializedName("SharedCustomerName")
    private String sharedCustomerName;

    @SerializedName("SharedCustomerImageUrl")
    private String sharedCustomerImageUrl;

    @SerializedName("Messages")
    private List<Messages> messageList;

    public String getSharedCustomerName() {
        return sharedCustomerName;
    }

    public void setSharedCustomerName(String sharedCustomerName) {
        this.sharedCustomerName = sharedCustomerName;
    }

    public String getSharedCustomerImageUrl() {
        return sharedCustomerImageUrl;
    }

    public void setSharedCustomerImageUrl(String sharedCustomerImageUrl) {
        this.sharedCustomerImageUrl = sharedCustomerImageUrl;
    }

    public List<Messages> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Messages> messageList) {
        this.messageList = messageList;
    }

    /**
     * Ordered by MessageDate, "MM/dd/yyyy hh:mm:ss a" in UTC.
     */
    public class Messages implements Comparable<Messages> {

        @SerializedName("Message")
        private String message;

        @SerializedName("MessageDate")
        private String messageDate;

        @SerializedName("SenderId")
        private int senderId;

        @SerializedName("SentByCustomer")
        private boolean sentByCustomer;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessageDate() {
            return messageDate;
        }

        public void setMessageDate(String messageDate) {
            this.messageDate = messageDate;
        }

        public int getSenderId() {
            return senderId;
        }

        public void setSenderId(int senderId) {
            this.senderId = senderId;
        }

        public boolean isSentByCustomer() {
            return sentByCustomer;
        }

        public void setSentByCustomer(boolean sentByCustomer) {
            this.sentByCustomer = sentByCustomer;
        }

        @Override
        public int compareTo(Messages other) {
            // Long.compare gives a sign without the overflow that subtracting two millisecond
            // values and casting to int could cause. Equal times give 0, and each comparison
            // parses both dates again.
            return Long.compare(getTime(), other.getTime());
        }

        /**
         * A fresh SimpleDateFormat on each call shares no parser state between threads or calls.
         */
        private long getTime() {
            try {
                // The pattern hh with a is a 12-hour clock, so the AM/PM marker decides the hour;
                // Locale.US makes that marker parse in English on any device language.
                return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).parse(messageDate).getTime();
            } catch (Exception e) {
                // Any failure, including a null, empty or malformed messageDate, returns 0, the
                // epoch, so such messages sort before every parsed one.
                return 0;
            }
        }
    }
}
