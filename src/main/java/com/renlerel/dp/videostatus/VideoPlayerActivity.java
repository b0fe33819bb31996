/*
 * Shows the video that App holds as current when the screen is created. onCreate fills the title,
 * uploader, download and comment counts, builds an ExoPlayer for the video URL and starts
 * playback. Pausing the screen pauses the player, and destroying it releases the player. Nothing
 * here restarts playback after a pause. The download button opens DownloadActivity, and the
 * profile picture opens the uploader's profile.
 */
package com.renlerel.dp.videostatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.databinding.VideoPlayerBinding;
import app.model.VideoItem2;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Plays App.getCurrentVideo() and shows its title, uploader, downloads and comments.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    public VideoPlayerBinding binding;
    public SimpleExoPlayer player;
    public VideoItem2 video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_player);
        // Read once, so the current video must be set in App before this screen starts.
        video = App.instance.getCurrentVideo();

        binding.title.setText(video.title);
        binding.name.setText(video.name);
        // Concatenation with "" turns the counts into text for the TextViews.
        binding.downloads.setText(video.downloads + "");
        binding.commnet.setText(video.comments + "");
        Glide.with(this).load(video.photoUrl).into(binding.profilePic);

        player = new SimpleExoPlayer.Builder(this).build();
        binding.player.setPlayer(player);
        // The loading bar stays until the player has enough of the video to play.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    binding.loading.setVisibility(View.GONE);
                }
            }
        });
        player.setMediaItem(MediaItem.fromUri(video.videoUrl));
        // prepare starts loading the media. play lets playback begin as soon as the player reaches
        // the ready state.
        player.prepare();
        player.play();

        binding.back.setOnClickListener(v -> finish());
        binding.download.setOnClickListener(v -> startActivity(new Intent(this, DownloadActivity.class)));
        binding.profilePic.setOnClickListener(v -> {
            Intent intent = new Intent(this, UserProfileActivity.class);
            // The uploader's id is passed as "userid", the same extra that MainActivity uses for
            // the user's own profile.
            intent.putExtra("userid", video.uploadedBy);
            startActivity(intent);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stays paused after the screen returns, because onResume does not restart it.
        player.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's resources; the player cannot be used after this.
        player.release();
    }
}
