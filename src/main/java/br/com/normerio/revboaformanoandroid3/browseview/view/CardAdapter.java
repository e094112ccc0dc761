/*
 * Builds the browse page cards from a copied list of collection elements, plus one trailing
 * loading row while more are expected. For each position it asks the BrowseView for the cycled
 * card template, which decides between an HTML card and an image card, and at bind time it asks
 * again for the aspect ratio. Clicks, bindings and HTML link taps all go to the single Listener.
 * The BrowseView's span lookup calls isFullRow, so the loading row spans the whole grid.
 */
package br.com.normerio.revboaformanoandroid3.browseview.view;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the viewable elements of a browse page into cards: dynamic banners and cards whose
 * template is of type "html" become HtmlCardViews, everything else ImageCardViews. While more
 * elements load, a spinning wheel fills the last row.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    public interface Listener {
        void onCardClicked(CollectionElement element);

        /**
         * A card was bound to its element at this adapter position, so it is about to be shown.
         */
        void onCardBound(CollectionElement element, int position);

        /**
         * An HTML card followed a link.
         */
        void onCardLink(CollectionElement element, Uri uri);
    }

    private static final String CARD_TYPE_HTML = "html";

    static final int TYPE_IMAGE_CARD = 0;
    static final int TYPE_HTML_CARD = 1;
    static final int TYPE_LOADING = 2;

    static class CardHolder extends RecyclerView.ViewHolder {
        CardHolder(View itemView) {
            super(itemView);
        }
    }

    private final BrowseView _browseView;
    private final ViewFactory _viewFactory;
    private final Listener _listener;
    /**
     * Copied in setElements, so later changes to the caller's list show only after the next
     * setElements.
     */
    private List<CollectionElement> _elements = new ArrayList<CollectionElement>();
    private boolean _loading = false;

    public CardAdapter(BrowseView browseView, ViewFactory viewFactory, Listener listener) {
        _browseView = browseView;
        _viewFactory = viewFactory;
        _listener = listener;
    }

    public void setElements(List<CollectionElement> elements, boolean loading) {
        _elements = new ArrayList<CollectionElement>(elements);
        _loading = loading;
        notifyDataSetChanged();
    }

    public int getElementCount() {
        return _elements.size();
    }

    /**
     * The spinning wheel takes a whole row.
     */
    public boolean isFullRow(int position) {
        // True only for the loading row, the one position past the last element while loading.
        return position >= _elements.size();
    }

    @Override
    public int getItemCount() {
        // Five elements while loading give six items, with position 5 as the spinning wheel.
        return _elements.size() + (_loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= _elements.size()) {
            return TYPE_LOADING;
        }
        final CardTemplate template = _browseView.getCardTemplate(position);
        // A dynamic banner is always an HTML card, whatever its template says.
        final boolean html = _elements.get(position).getContentElement() instanceof DynamicBanner
                || (template != null && CARD_TYPE_HTML.equals(template.getCardType()));
        return html ? TYPE_HTML_CARD : TYPE_IMAGE_CARD;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HTML_CARD) {
            // Built from the BrowseView rather than the parent; link taps are passed on with the
            // element the card is bound to at that moment.
            HtmlCardView card = _viewFactory.createHtmlCardView(_browseView);
            card.setOnLinkListener(new HtmlCardView.OnLinkListener() {
                @Override
                public void onLink(CollectionElement element, Uri uri) {
                    _listener.onCardLink(element, uri);
                }
            });
            view = card;
        } else if (viewType == TYPE_LOADING) {
            view = _viewFactory.createSpinningWheelCardView(parent);
        } else {
            view = _viewFactory.createImageCardView(parent);
        }
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        if (position >= _elements.size()) {
            // The loading row has nothing to bind and reports no binding.
            return;
        }
        final CollectionElement element = _elements.get(position);
        final View view = holder.itemView;
        final CardTemplate template = _browseView.getCardTemplate(position);
        // The aspect ratio is set before binding, and it requests a new layout only when it
        // changed.
        if (view instanceof ImageCardView) {
            ((ImageCardView) view).setAspectRatio(_browseView.getCardAspectRatio(position));
            ((ImageCardView) view).bind(element, template);
        } else if (view instanceof HtmlCardView) {
            ((HtmlCardView) view).setAspectRatio(_browseView.getCardAspectRatio(position));
            ((HtmlCardView) view).bind(element);
        }
        // Replaced on each bind, so a recycled card reports the element it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _listener.onCardClicked(element);
            }
        });
        // Called on every bind, so an element scrolled back into view is reported again.
        _listener.onCardBound(element, position);
    }
}
