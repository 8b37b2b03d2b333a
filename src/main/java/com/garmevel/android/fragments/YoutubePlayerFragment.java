/*
 * Swaps a still cover for a VideoView when play is tapped, and swaps back when the video stops,
 * either on Back or when the pager hides the page. The static shownFragment links the instance on
 * screen to the calls WalkThroughActivity makes. onCreateView sets it, and onDestroyView clears it
 * only while it still points at this instance, so an older page tearing down cannot clear a newer
 * one.
 */
package com.garmevel.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garmevel.android.R;

/**
 * Walkthrough page with the introduction video. It shows a play button over a still; the button
 * plays the video from R.string.walkthrough_video_url in a VideoView, and Back stops it again.
 */
public class YoutubePlayerFragment extends Fragment implements View.OnClickListener {

    /**
     * The page on screen. WalkThroughActivity asks a fresh instance from the pager adapter, so
     * isVideoPlaying and onBackPressed look here rather than at their own views.
     */
    private static YoutubePlayerFragment shownFragment;

    private VideoView videoView;
    private View llVideoCover;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video, container, false);

        videoView = (VideoView) rootView.findViewById(R.id.videoView);
        llVideoCover = rootView.findViewById(R.id.llVideoCover);

        ImageView ivPlay = (ImageView) rootView.findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(this);

        // Set on every view creation, so the page that created its view last is the one Back acts
        // on.
        shownFragment = this;

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivPlay) {
            playVideo();
        }
    }

    private void playVideo() {
        // The cover is hidden and the video shown before loading starts; this visibility is
        // exactly what isVideoPlaying tests.
        llVideoCover.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        // A new MediaController is made for each play and anchored to the video for its pause and
        // seek controls.
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getString(R.string.walkthrough_video_url)));
        videoView.start();
    }

    private void stopVideo() {
        // stopPlayback releases the player, so the next play sets the URI again from the start.
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        llVideoCover.setVisibility(View.VISIBLE);
    }

    /**
     * True from the tap on play until the video is stopped, also while it is still loading.
     */
    public boolean isVideoPlaying() {
        return shownFragment != null && shownFragment.videoView != null
                && shownFragment.videoView.getVisibility() == View.VISIBLE;
    }

    /**
     * Stops a playing video and shows the play button again. Without one it does nothing.
     */
    public void onBackPressed() {
        if (isVideoPlaying()) {
            shownFragment.stopVideo();
        }
    }

    /**
     * Swiping to another page stops the video.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // videoView is null when the hint arrives before onCreateView, and this check skips
        // stopping in that case.
        if (!isVisibleToUser && videoView != null && videoView.getVisibility() == View.VISIBLE) {
            stopVideo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shownFragment == this) {
            shownFragment = null;
        }
    }
}
