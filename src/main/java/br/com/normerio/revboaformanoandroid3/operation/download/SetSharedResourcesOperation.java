/*
 * Checks that every shared resource of a dynamic content has its CONTENT part on disk. It then
 * registers each one as purge-blocked by that content and refreshes each one's purgeable size.
 * Finally it marks the content's SHARED_RESOURCES part as downloaded and persists it.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;

import java.util.List;

import javax.inject.Inject;

/**
 * Marks the downloaded shared resources as in use by the dynamic content, which keeps them from
 * being purged.
 */
public class SetSharedResourcesOperation extends Operation<OperationProgress> {

    @Inject PurgeManager _purgeManager;

    private final DynamicContent _dynamicContent;

    public SetSharedResourcesOperation(DynamicContent dynamicContent) {
        super(true);
        _dynamicContent = dynamicContent;
    }

    @Override
    protected void doWork() throws Throwable {
        List<SharedResource> sharedResources = _dynamicContent.getSharedResources();
        for (SharedResource sharedResource : sharedResources) {
            // All resources are checked before any blocker is registered. One missing resource
            // therefore fails the run with no blockers added for the others.
            if (!sharedResource.isDownloaded(SharedResource.DownloadPart.CONTENT)) {
                throw new IllegalStateException("Shared resource " + sharedResource.getId() + " of "
                        + _dynamicContent.getId() + " is not downloaded");
            }
        }

        for (SharedResource sharedResource : sharedResources) {
            // The owner is the content itself, not this operation, and nothing in this operation
            // unregisters it.
            _purgeManager.registerPurgeBlocker(sharedResource, _dynamicContent, true);
            _purgeManager.updatePurgeableSize(sharedResource);
        }

        // With an empty list both loops do nothing, and the part is still marked and persisted.
        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.SHARED_RESOURCES);
        _dynamicContent.persist();
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "%d shared resources set for %s", sharedResources.size(),
                DpsLog.getName(_dynamicContent));
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
