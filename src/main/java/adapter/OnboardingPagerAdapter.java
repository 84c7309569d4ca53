/*
 * RecyclerView adapter for the onboarding pager; the item count is the number of onboarding pages
 * in the config. Each bind looks up the page at that position, loads its bitmap from the
 * application's image store and fills the four text views. PageHolder finds the views once per
 * inflated page, so binds only set content.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.base.PreferencesProvider;
import app.base.R;
import config.AppConfig;
import model.OnboardingPage;

/**
 * One page for each configured onboarding page: its image with the titles above and below.
 */
public class OnboardingPagerAdapter extends RecyclerView.Adapter<OnboardingPagerAdapter.PageHolder> {

    private final FragmentActivity activity;
    private final AppConfig config;

    public OnboardingPagerAdapter(FragmentActivity activity, AppConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarding_page, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        OnboardingPage page = config.getOnboardingPages().get(position);
        // The application must implement PreferencesProvider or this cast throws; the image is
        // loaded during the bind call.
        PreferencesProvider application = (PreferencesProvider) activity.getApplication();
        holder.image.setImageBitmap(application.getAppViewModel().getImageStore().loadImage(page));
        setText(holder.topTitle, page.getTopTitle());
        setText(holder.topSubtitle, page.getTopSubtitle());
        setText(holder.bottomTitle, page.getBottomTitle());
        setText(holder.bottomSubtitle, page.getBottomSubtitle());
    }

    private void setText(TextView view, String text) {
        view.setText(text);
        // Visibility is set on every bind because holders are reused: a title hidden for one page
        // is shown again for the next page that has one.
        view.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Read from the config on each call, so it must agree with the list used in
        // onBindViewHolder.
        return config.getOnboardingPages().size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView topTitle;
        final TextView topSubtitle;
        final TextView bottomTitle;
        final TextView bottomSubtitle;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.onboarding_image);
            topTitle = view.findViewById(R.id.onboarding_top_title);
            topSubtitle = view.findViewById(R.id.onboarding_top_subtitle);
            bottomTitle = view.findViewById(R.id.onboarding_bottom_title);
            bottomSubtitle = view.findViewById(R.id.onboarding_bottom_subtitle);
        }
    }
}
