package app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppDefinition;
import app.util.FontManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of font families to choose from, each name shown in its own font; the chosen one in
 * the selected colour.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontHolder> {
    public interface OnFontSelectedListener {
        void onFontSelected(View view, String family);
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        FontHolder(TextView view) {
            super(view);
        }
    }

    private final RecyclerView list;
    private final Context context;
    private final AppDefinition appDefinition;
    private final List<String> families;
    /**
     * Each adapter has its own manager, so a family loads once and stays cached while the adapter
     * lives.
     */
    private final FontManager fontManager = new FontManager();
    private OnFontSelectedListener listener;
    private String selectedFamily;
    /**
     * Defaults until the setters are called; the setters refresh no rows, so new colours show from
     * the next bind on.
     */
    private int textColor = 0xFF000000;
    private int selectedColor = 0xFF808080;

    public FontListAdapter(RecyclerView list, Context context, AppDefinition appDefinition, List<String> families) {
        this.list = list;
        this.context = context;
        this.appDefinition = appDefinition;
        // A null list is treated as empty.
        this.families = families != null ? families : new ArrayList<String>();
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the family as chosen and scrolls it into view. */
    public void setSelectedFont(String family) {
        selectedFamily = family;
        // Every row is rebound, because both the old and the new selected row change colour.
        notifyDataSetChanged();
        // A family that is not in the list is still marked, but nothing scrolls.
        int position = families.indexOf(family);
        if (position >= 0) {
            list.scrollToPosition(position);
        }
    }

    @NonNull
    @Override
    public FontHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 12 dp in pixels, e.g. 36 px at density 3; the sides get twice as much.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        // The size is in sp, so it follows the user's font scale.
        view.setTextSize(18);
        return new FontHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FontHolder holder, int position) {
        final String family = families.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(family);
        // Each row shows the family's regular face, loaded on its first bind and cached after
        // that.
        view.setTypeface(fontManager.loadFontFamily(context, appDefinition, family).getTypeface(false, false), Typeface.NORMAL);
        view.setTextColor(family.equals(selectedFamily) ? selectedColor : textColor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The selection changes before the listener hears of it, so the listener already
                // sees the list marked.
                setSelectedFont(family);
                if (listener != null) {
                    listener.onFontSelected(clicked, family);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return families.size();
    }
}
