package br.com.normerio.revboaformanoandroid3.model;

import android.content.res.Resources;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Places the cards of a browse page on the grid of its layout. Cards are taken in order; each
 * goes to the first free place, row by row, where all the cells it spans are free.
 */
public class CardMatrix {

    @Inject
    static Resources _resources;

    private final int _columns;
    private final int _lateralMargin;
    private final int _topMargin;
    private final List<Card> _cards = new ArrayList<Card>();
    private final List<Rect> _bounds = new ArrayList<Rect>();

    /**
     * Rows of occupied cells, grown as cards are placed.
     */
    private final List<boolean[]> _occupied = new ArrayList<boolean[]>();

    private int _height = 0;

    public CardMatrix(Layout layout, List<Card> cards) {
        _columns = Math.max(1, layout.getCellsPerRow());
        float density = _resources.getDisplayMetrics().density;
        _lateralMargin = Math.round(parseDp(layout.getLateralMargin()) * density);
        _topMargin = Math.round(parseDp(layout.getTopMargin()) * density);

        for (Card card : cards) {
            add(card);
        }
    }

    private static float parseDp(String dp) {
        if (dp == null || dp.trim().isEmpty()) {
            return 0;
        }
        try {
            return Float.parseFloat(dp.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void add(Card card) {
        DistilledCardTemplate template = card.getTemplate();
        int columnSpan = Math.min(_columns, template.getColumnSpan());
        int rowSpan = template.getRowSpan();

        for (int row = 0; ; row++) {
            for (int column = 0; column + columnSpan <= _columns; column++) {
                if (isFree(row, column, rowSpan, columnSpan)) {
                    occupy(row, column, rowSpan, columnSpan);

                    int cellWidth = template.getCellWidth();
                    int cellHeight = template.getCellHeight();
                    int gutter = template.getGutter();
                    int left = _lateralMargin + column * (cellWidth + gutter);
                    int top = _topMargin + row * (cellHeight + gutter);
                    Rect bounds = new Rect(left, top, left + template.getWidth(), top + template.getHeight());

                    _cards.add(card);
                    _bounds.add(bounds);
                    _height = Math.max(_height, bounds.bottom + _topMargin);
                    return;
                }
            }
        }
    }

    private boolean isFree(int row, int column, int rowSpan, int columnSpan) {
        for (int r = row; r < row + rowSpan; r++) {
            if (r >= _occupied.size()) {
                return true;
            }
            boolean[] cells = _occupied.get(r);
            for (int c = column; c < column + columnSpan; c++) {
                if (cells[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private void occupy(int row, int column, int rowSpan, int columnSpan) {
        while (_occupied.size() < row + rowSpan) {
            _occupied.add(new boolean[_columns]);
        }
        for (int r = row; r < row + rowSpan; r++) {
            boolean[] cells = _occupied.get(r);
            for (int c = column; c < column + columnSpan; c++) {
                cells[c] = true;
            }
        }
    }

    public int getColumnCount() {
        return _columns;
    }

    public int getRowCount() {
        return _occupied.size();
    }

    public int getCardCount() {
        return _cards.size();
    }

    public Card getCard(int index) {
        return _cards.get(index);
    }

    public List<Card> getCards() {
        return Collections.unmodifiableList(_cards);
    }

    /**
     * Where the card at this index is drawn, in pixels from the top left of the browse page.
     */
    public Rect getBounds(int index) {
        return new Rect(_bounds.get(index));
    }

    /**
     * Height of the whole browse page in pixels, margins included.
     */
    public int getHeight() {
        return _height;
    }
}
