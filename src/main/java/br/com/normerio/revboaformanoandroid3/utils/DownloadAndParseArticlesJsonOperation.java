/*
 * Runs as an Operation. doWork queries the shell articles, starts each article's refresh in turn
 * and blocks until it finishes, so at most one refresh runs at a time. Every article is attempted
 * even after a failure.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;

import java.util.List;

/**
 * Downloads and parses the article JSON of every stored shell article, one after another; the
 * first failure is reported at the end.
 */
public class DownloadAndParseArticlesJsonOperation extends Operation<OperationProgress> {

    public DownloadAndParseArticlesJsonOperation() {
        super(false);
        // Marks the operation cancelable. doWork's own interruption check runs only before each
        // article, not while it waits on a refresh.
        _isCancelable = true;
    }

    @Override
    protected void doWork() throws Throwable {
        List<Article> shells = Article.getDao().queryForEq("isShell", true);
        DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Downloading the article json of %d articles", shells.size());

        Throwable failure = null;
        for (Article article : shells) {
            checkForInterruption();
            Operation<?> operation = article.refresh();
            operation.waitForCompletion();
            if (operation.getState() != OperationState.COMPLETED) {
                DpsLog.w(DpsLogCategory.ARTICLE_UPDATE, operation.getThrowable(), "Article json of %s failed", article.getId());
                // Only the first failure's throwable is kept. With failures on the second and
                // third of three articles, the second's throwable is thrown once all three are
                // done.
                if (failure == null) {
                    failure = operation.getThrowable();
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
