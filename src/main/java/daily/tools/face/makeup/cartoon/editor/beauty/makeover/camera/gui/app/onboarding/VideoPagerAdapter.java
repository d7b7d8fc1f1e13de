package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

import timber.log.Timber;

public class VideoPagerAdapter extends PagerAdapter {

    private Context context;
    private VideoView videoView;

    private int[] videoResIds = new int[]{R.raw.blemish_video, R.raw.blur_video, R.raw.crop_video};
    private int[] titleResIds = new int[]{R.string.welcome_to, R.string.turn_your_photo_into_art, R.string.make_every_photo_count};

    VideoPagerAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return videoResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.screen_onboarding_video, collection, false);

        TextView title = (TextView) layout.findViewById(R.id.tv_onboarding_title);
        title.setText(titleResIds[position]);

        TextView selfix = (TextView) layout.findViewById(R.id.tv_onboarding_selfix);
        if (position == 0) {
            selfix.setVisibility(View.VISIBLE);
        }

        videoView = (VideoView) layout.findViewById(R.id.video_view_onboarding);
        SurfaceHolder holder = videoView.getHolder();
        holder.setSizeFromLayout();
        try {
            Timber.d("videoView.hasFocus() %s", videoView.hasFocus());
            Uri videoPath = Uri.parse("android.resource://" + context.getPackageName() + "/" + videoResIds[position]);
            videoView.setVideoURI(videoPath);
            videoView.setOnPreparedListener((MediaPlayer player) -> {
                player.setLooping(true);
            });
            videoView.start();
            videoView.requestFocus();
            Timber.d("videoView %s", videoView);
            Timber.d("videoView.isPlaying? %s", videoView.isPlaying());
        } catch (Exception e) {
            Timber.e(e, "videoViewError");
        }

        collection.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
        // stop the video of the page being removed, not of the last created one
        VideoView destroyedVideoView = ((View) view).findViewById(R.id.video_view_onboarding);
        if(destroyedVideoView != null) {
            destroyedVideoView.stopPlayback();
        }
    }
}
