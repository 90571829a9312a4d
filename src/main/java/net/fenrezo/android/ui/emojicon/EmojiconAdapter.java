/*
 * Renders one emoji grid cell per list item and reuses inflated cells through a ViewHolder stored
 * as the view's tag. A cell shows a null item as blank, the backspace marker as an icon with no
 * text, and any other item as its emoji text.
 */
package net.fenrezo.android.ui.emojicon;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.emojicon.emoji.Emojicon;

public class EmojiconAdapter extends ArrayAdapter<Emojicon> {
    private boolean useSystemDefault = false;

    public EmojiconAdapter(Context context, List<Emojicon> data) {
        super(context, R.layout.emojicon_item, data);
        // The flag stays false here, and it is applied only when a cell is first inflated.
        this.useSystemDefault = false;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
            holder.icon.setUseSystemDefault(useSystemDefault);
            convertView.setTag(holder);
        }
        Emojicon emoji = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The drawable is cleared before each bind because a recycled cell may still carry the
        // backspace icon from an earlier position.
        holder.icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (emoji == null) {
            holder.icon.setText("");
        } else if (EmojiPageView.BACKSPACE_KEY.equals(emoji.getText())) {
            holder.icon.setText("");
            holder.icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backspace, 0, 0, 0);
        } else {
            holder.icon.setText(emoji.getText());
        }

        return convertView;
    }

    static class ViewHolder {
        EmojiconTextView icon;
    }
}
