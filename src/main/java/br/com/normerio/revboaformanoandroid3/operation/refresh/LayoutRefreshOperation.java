/*
 * Refreshes a layout while making sure each card template it links to is stored and, if still a
 * shell, refreshed before the layout itself is updated. processDependencies persists each template
 * from the cardTemplates link, runs shell refreshes on the background executor and blocks on a
 * latch counted once per template. Worker failures go into a shared field that is rethrown after
 * all have finished.
 */
package br.com.normerio.revboaformanoandroid3.operation.refresh;

import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.vo.CardTemplateDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.LayoutDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.LinkDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.OperationException;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class LayoutRefreshOperation extends EntityRefreshOperation {

    @Inject
    BackgroundExecutor _executor;

    @Inject
    EntityFactory _entityFactory;

    /**
     * Written by background runnables and read after the latch opens; when several templates fail,
     * the last write is the one rethrown.
     */
    private Exception _exception;
    private final Layout _layout;

    public LayoutRefreshOperation(Layout entity) {
        super(entity);
        _layout = entity;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {

        LayoutDescriptor desc = (LayoutDescriptor) newDesc;

        LinkDescriptor link = desc.links.get("cardTemplates");
        // Without a cardTemplates link there is nothing to wait for and the layout update goes on
        // directly.
        if (link != null) {

            List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");

            // Each template counts the latch down once, either right away or in its runnable's
            // finally, so await returns only when every shell refresh has ended; an empty list
            // gives a zero count and await returns at once.
            CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());

            for (CardTemplateDescriptor cardTemplateDescriptor : cardTemplateDescriptors) {

                CardTemplate template = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
                template.persist();

                // Only shell templates need their own refresh; complete ones are done once
                // persisted.
                if (template.isShell()) {
                    _executor.execute(refreshCardTemplate(template, latch));
                } else {
                    latch.countDown();
                }
            }

            latch.await();
            if (_exception != null) {
                throw _exception;
            }
        }
    }

    private Runnable refreshCardTemplate(final CardTemplate template, final CountDownLatch latch) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRefreshOperation op = template.refresh();
                    op.waitForCompletion();
                    // Any final state other than COMPLETED is recorded as a failure.
                    if (!op.getState().equals(OperationState.COMPLETED)) {
                        _exception = new Exception("Failed to refresh CardTemplate");
                    }
                } catch (InterruptedException e) {
                    _exception = new Exception("CardTemplate update was interrupted", e);
                } catch (OperationException e) {
                    _exception = new Exception("CardTemplate update didn't start correctly", e);
                } finally {
                    latch.countDown();
                }
            }
        };
    }

    @Override
    public String getThreadDescription() {
        return _layout.toString();
    }
}
