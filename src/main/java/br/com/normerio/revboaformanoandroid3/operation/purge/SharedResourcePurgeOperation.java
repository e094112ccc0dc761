/*
 * Deletes a shared resource's files and records the purge in its download state. doWork sets
 * PURGE_IN_PROGRESS and persists it, deletes the temp root and then the destination root while
 * accumulating freed bytes in _bytesPurged, and then sets NOTHING. If an Exception is thrown it
 * sets DOWNLOAD_INITIATED instead, and finally persists the result. The interruption check runs
 * once before the state change and once between the two deletions.
 */
package br.com.normerio.revboaformanoandroid3.operation.purge;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class SharedResourcePurgeOperation extends AbstractPurgeOperation {

	@Inject FileUtils _fileUtils;

	private long _bytesPurged = 0;
	private final SharedResource _sharedResource;

	public SharedResourcePurgeOperation(SharedResource sharedResource) {
		super(true);
		_sharedResource = sharedResource;
	}
	
	@Override
	Purgeable getPurgeable() {
		return _sharedResource;
	}

	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of shared resource %s", _sharedResource.getId());
		checkForInterruption();

		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.PURGE_IN_PROGRESS);
		// Saving the in-progress state before any deletion keeps the stored state accurate if the
		// purge stops midway.
		_sharedResource.persist();

		try {
			// delete the temp directory
			File root = _sharedResource.getTempRoot();
			if (root != null && root.exists()) {
				// This assignment starts the count from the temp root, for example 50 bytes plus
				// 950 from the destination root gives 1000. With no temp root, the count stays 0.
				_bytesPurged = _fileUtils.recursiveDelete(root, null);
			}
			// An Exception thrown by this check is caught below and recorded as
			// DOWNLOAD_INITIATED.
			checkForInterruption();

			// delete the destination root directory contents
			root = _sharedResource.getRoot();
			if (root != null && root.exists()) {
				_bytesPurged += _fileUtils.recursiveDelete(root, null);
			}

			// set the state to indicate that we've finished deleting
			_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.NOTHING);
		} catch (Exception e) {
			// Only Exception lands here, so an Error skips this state while finally still
			// persists.
			_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);
		} finally {
			 // persist the downloaded state (either NOTHING if complete, DOWNLOAD_INITIATED if erred)
			_sharedResource.persist();
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of shared resource %s", _sharedResource.getId());
	}
	
	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of shared resource %s", _sharedResource.getId());
		// Only a log line is added, and the cancelling itself is the base class's.
		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		// The resource id describes this operation.
		return _sharedResource.getId();
	}
}
