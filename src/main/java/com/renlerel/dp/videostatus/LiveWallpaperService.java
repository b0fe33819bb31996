/*
 * Each engine owns one MediaPlayer. The player is created and started muted and looping when the
 * engine's surface appears, paused and resumed as the wallpaper hides and shows, and released when
 * the surface goes away. If the file cannot be read, the IOException is only logged.
 */
package com.renlerel.dp.videostatus;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Live wallpaper that loops files/livewallpaper.mp4 (written by DownloadActivity) on its surface.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    public class VideoEngine extends Engine {
        public MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(holder.getSurface());
            try {
                // Reads the fixed name livewallpaper.mp4 in the app's private files directory, so
                // that file must exist before a surface is created.
                mediaPlayer.setDataSource(getFilesDir().getPath() + File.separator + "livewallpaper.mp4");
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Visibility can change while no player exists, before onSurfaceCreated or after
            // onSurfaceDestroyed, and then nothing is done.
            if (mediaPlayer == null) return;
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                // Setting the field to null makes later visibility changes skip the released
                // player.
                mediaPlayer = null;
            }
        }
    }
}
