/*
 * Holds the current search under "dps.search." keys. The reset methods set null, which removes the
 * key, so a reset value is left out of the next event's map.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

/**
 * The current search: its term (under "term"), the term it refines, the result count and the
 * position of the opened result.
 */
public class SearchMetrics extends Metrics {

    public SearchMetrics() {
        super("search");
    }

    public String getSearchTerm() {
        // Returns null when no term has been set.
        return (String) getData("term");
    }

    public void setSearchTerm(String searchTerm) {
        setData("term", searchTerm);
    }

    public void setSearchPosition(int position) {
        setData("position", position);
    }

    public void resetSearchPosition() {
        setData("position", null);
    }

    public void setSearchResultCount(int count) {
        setData("resultCount", count);
    }

    public void resetSearchResultCount() {
        setData("resultCount", null);
    }

    public String getPageName() {
        // A fixed name, the same whatever the search term.
        return "Search";
    }
}
