/*
 * Holds one navigation drawer row and turns a click on it into the row's current adapter position
 * for an OnItemChosenListener; bind fills the text and marks the selection with a background
 * colour. A row whose layout has no drawer_item_text view gets no click handler, so it can never
 * be chosen, and bind needs that text view, so it is for text rows only.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.R;

/**
 * One row of the navigation drawer: a text row (collection, Sign In, Settings) or a divider.
 */
public class DrawerItemHolder extends RecyclerView.ViewHolder {

    /**
     * Told which adapter position was chosen.
     */
    public interface OnItemChosenListener {
        void onItemChosen(int position);
    }

    private final TextView _text;

    public DrawerItemHolder(View itemView, final OnItemChosenListener listener) {
        super(itemView);
        _text = (TextView) itemView.findViewById(R.id.drawer_item_text);
        if (_text != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at construction, because the holder
                    // is reused for other rows; NO_POSITION means the row is not currently bound
                    // to an adapter position, so the click is dropped.
                    final int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemChosen(position);
                    }
                }
            });
        }
    }

    public void bind(String text, boolean selected, int selectedBackgroundColor) {
        _text.setText(text);
        itemView.setSelected(selected);
        if (selected) {
            itemView.setBackgroundColor(selectedBackgroundColor);
        } else {
            // Clearing the background undoes the colour set when this reused holder last showed a
            // selected row.
            itemView.setBackground(null);
        }
    }
}
