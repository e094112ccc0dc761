/*
 * Holds an article's name under "dps.article.name" and builds its page name from it. With a null
 * article, or before setMetrics, the page name is "Article:null".
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;

public class ArticleMetrics extends Metrics {

    public ArticleMetrics() {
        super("article");
    }

    public ArticleMetrics(Article article) {
        this();
        if (article != null) {
            setMetrics(article);
        }
    }

    public void setMetrics(ContentElement<?> contentElement) {
        setData("name", contentElement.getName());
    }

    public String getPageName() {
        return "Article:" + getData("name");
    }
}
