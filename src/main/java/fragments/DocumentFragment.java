/*
 * Fragment that loads the text of an asset document through the settings manager and shows it in a
 * WebView created in code.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.base.AppViewModel;

/**
 * Shows a document file of the app's assets (an HTML page); a file that cannot be read shows an
 * empty page.
 */
public class DocumentFragment extends Fragment implements TypedFragment {

    public static DocumentFragment newInstance(String filename) {
        DocumentFragment fragment = new DocumentFragment();
        Bundle args = new Bundle();
        // The file name travels in the arguments so the fragment can load it again when it is
        // re-created.
        args.putString("filename", filename);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getFragmentType() {
        return 8;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView page = new WebView(requireContext());
        String html = AppViewModel.from(requireContext()).getDataManager().getSettingsManager()
                .loadText(requireArguments().getString("filename"));
        // With the assets folder as the base URL, relative links and images in the page resolve to
        // asset files; a null text gives an empty page.
        page.loadDataWithBaseURL("file:///android_asset/", html != null ? html : "", "text/html", "UTF-8", null);
        return page;
    }
}
