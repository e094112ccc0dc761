/*
 * Shows a collection's elements as a grid whose geometry comes from a Layout. applyLayout fills
 * the template list, span count, cell ratio, margins and gutter, then rebinds the adapter. Each
 * card's span and aspect ratio come from the template picked by cycling through that list by
 * position, and CardAdapter asks for both while binding. An item decoration puts half a gutter
 * around every card, and the view padding adds whatever more the margins need. The padding is
 * redone whenever the width changes, since margins may be percentages of it.
 */
package br.com.normerio.revboaformanoandroid3.browseview.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.model.joins.LayoutCardTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The browse page of a collection: its elements as a grid of cards, laid out with the collection's
 * Layout and card templates (the n-th card takes the n-th template, cycling).
 */
public class BrowseView extends RecyclerView {
    /**
     * Used when no layout is applied or the layout gives no positive cells-per-row value.
     */
    private static final int DEFAULT_CELLS_PER_ROW = 2;
    private static final float DEFAULT_CELL_ASPECT_RATIO = 4f / 3f;
    private static final float DEFAULT_GUTTER_DP = 8f;

    private final GridLayoutManager _layoutManager;
    /**
     * Filled only by applyLayout, in the layout's order, with null templates skipped; position n
     * uses entry n modulo the size.
     */
    private final List<CardTemplate> _cardTemplates = new ArrayList<CardTemplate>();
    private float _cellAspectRatio = DEFAULT_CELL_ASPECT_RATIO;
    /**
     * Raw layout strings, kept so updatePadding can resolve percentages again for each new width.
     */
    private String _lateralMargin = null;
    private String _topMargin = null;
    /**
     * Full gutter in pixels; every card gets half of it on each side, so two neighbours end up a
     * whole gutter apart.
     */
    private int _gutterPx;

    public BrowseView(Context context) {
        this(context, null);
    }

    public BrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _gutterPx = toPixels(DEFAULT_GUTTER_DP);
        _layoutManager = new GridLayoutManager(context, DEFAULT_CELLS_PER_ROW);
        _layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Adapter adapter = getAdapter();
                // The loading row that the adapter reports spans the whole row.
                if (adapter instanceof CardAdapter && ((CardAdapter) adapter).isFullRow(position)) {
                    return _layoutManager.getSpanCount();
                }
                // Clamped so a template wider than the row, say 3 cells in a 2-cell row, takes the
                // full row instead of exceeding the span count.
                return Math.min(getCellSpan(position), _layoutManager.getSpanCount());
            }
        });
        setLayoutManager(_layoutManager);
        // Lets cards scroll through the padding instead of being clipped at it.
        setClipToPadding(false);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int half = _gutterPx / 2;
                outRect.set(half, half, half, half);
            }
        });
    }

    /**
     * Applies a collection's layout; null keeps the defaults (2 cells per row, 4:3 cells).
     */
    public void applyLayout(Layout layout) {
        // Reset on every call, while the cell ratio, gutter and margins keep their previous values
        // when the layout gives no new ones.
        int cellsPerRow = DEFAULT_CELLS_PER_ROW;
        _cardTemplates.clear();
        if (layout != null) {
            for (LayoutCardTemplate join : layout.getCardTemplates()) {
                CardTemplate template = join.getCardTemplate();
                if (template != null) {
                    _cardTemplates.add(template);
                }
            }
            if (layout.getCellsPerRow() > 0) {
                cellsPerRow = layout.getCellsPerRow();
            }
            if (layout.getCellAspectRatio() > 0) {
                _cellAspectRatio = layout.getCellAspectRatio();
            }
            _lateralMargin = layout.getLateralMargin();
            _topMargin = layout.getTopMargin();
            if (layout.getGutter() != null) {
                // Resolved against the current width, so a percentage gutter applied before the
                // first layout, at width 0, becomes 0.
                _gutterPx = parseDimension(layout.getGutter(), getWidth(), _gutterPx);
            }
            if (!layout.useBackgroundImage()) {
                setBackgroundColor(layout.getBackgroundColor());
            }
        }
        // The span count, padding and decoration offsets all change before the rebind, so cards
        // are measured with the new geometry.
        _layoutManager.setSpanCount(cellsPerRow);
        updatePadding(getWidth());
        invalidateItemDecorations();
        Adapter adapter = getAdapter();
        if (adapter != null) {
            // Rebinds every card so each one picks up its new template and aspect ratio.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The card template of the card at this position, or null when the layout has none.
     */
    public CardTemplate getCardTemplate(int position) {
        if (_cardTemplates.isEmpty() || position < 0) {
            return null;
        }
        // With three templates, position 7 gives 7 % 3 = 1, the second template.
        return _cardTemplates.get(position % _cardTemplates.size());
    }

    /**
     * The aspect ratio (width / height) of the card at this position: its template's cells.
     */
    public float getCardAspectRatio(int position) {
        // Uses the same clamp as the span lookup, so the ratio matches the cells the card really
        // takes.
        int span = Math.min(getCellSpan(position), _layoutManager.getSpanCount());
        CardTemplate template = getCardTemplate(position);
        int rows = template != null && template.getHeight() > 0 ? template.getHeight() : 1;
        // With 4:3 cells, a template 2 cells wide and 1 high gives 4/3 × 2 / 1 = 8/3.
        return _cellAspectRatio * span / rows;
    }

    private int getCellSpan(int position) {
        CardTemplate template = getCardTemplate(position);
        return template != null && template.getWidth() > 0 ? template.getWidth() : 1;
    }

    public int getCellsPerRow() {
        return _layoutManager.getSpanCount();
    }

    /**
     * Cell width divided by cell height.
     */
    public float getCellAspectRatio() {
        return _cellAspectRatio;
    }

    /**
     * The adapter position of the last card at least partly on screen, or NO_POSITION.
     */
    public int findLastVisiblePosition() {
        return _layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePadding(w);
    }

    private void updatePadding(int width) {
        int half = _gutterPx / 2;
        int lateral = parseDimension(_lateralMargin, width, half);
        int top = parseDimension(_topMargin, width, half);
        // The decoration already adds half a gutter outside each card, so only the rest of the
        // margin goes into padding, never below 0. With a 16 px gutter and a "5%" margin at width
        // 1080, the padding is 54 − 8 = 46 px and the outer card edge sits 54 px in. The bottom
        // gets half a gutter, which together with the card's own half gives a full gutter under
        // the last row.
        setPadding(Math.max(0, lateral - half), Math.max(0, top - half), Math.max(0, lateral - half), half);
    }

    /**
     * A layout dimension: "12" or "12dp" are density-independent pixels, "12px" pixels and "5%" a
     * share of the view width. Anything else gives the fallback.
     */
    private int parseDimension(String value, int width, int fallback) {
        if (value == null) {
            return fallback;
        }
        // Trimmed and lowercased, so "12DP" and " 5% " parse too.
        String text = value.trim().toLowerCase();
        try {
            if (text.endsWith("%")) {
                return Math.round(width * Float.parseFloat(text.substring(0, text.length() - 1)) / 100f);
            } else if (text.endsWith("px")) {
                return Math.round(Float.parseFloat(text.substring(0, text.length() - 2)));
            } else if (text.endsWith("dp")) {
                return toPixels(Float.parseFloat(text.substring(0, text.length() - 2)));
            }
            return toPixels(Float.parseFloat(text));
        } catch (NumberFormatException e) {
            // Any unparsable number, such as "abcpx", yields the fallback.
            return fallback;
        }
    }

    private int toPixels(float dp) {
        // 8 dp on a screen of density 2 gives 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
