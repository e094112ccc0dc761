/*
 * Deletes a DynamicContent item's files and tracks the purge in its download state. doWork marks
 * the item PURGE_IN_PROGRESS and persists, then removes the temp root and the destination root,
 * adding the freed bytes to _bytesPurged, and then sets NOTHING. An Exception switches the state
 * to DOWNLOAD_INITIATED, and the finally block persists the state either way. Unlike the other
 * purges, setDownloaded also receives this operation along with _key. Interruption is checked
 * before the state change and between the deletions.
 */
package br.com.normerio.revboaformanoandroid3.operation.purge;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class DynamicContentPurgeOperation extends AbstractPurgeOperation {

	@Inject FileUtils _fileUtils;

	private long _bytesPurged = 0;
	private final DynamicContent _dynamicContent;

	public DynamicContentPurgeOperation(DynamicContent dynamicContent) {
		super(true);
		_dynamicContent = dynamicContent;
	}
	
	@Override
	Purgeable getPurgeable() {
		return _dynamicContent;
	}

	@Override
	public void doWork() throws Throwable {
		// The runtime simple class name is logged because the DynamicContent may be a subclass.
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
		checkForInterruption();

		_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.PURGE_IN_PROGRESS);
		// The in-progress state is saved before deletion starts, so an interrupted purge leaves
		// PURGE_IN_PROGRESS on record.
		_dynamicContent.persist();

		try {
			// delete the temp directory
			File root = _dynamicContent.getTempRoot();
			if (root != null && root.exists()) {
				// This assignment resets the total to the temp-root bytes, and the destination
				// root adds to it: 200 plus 1800 gives 2000.
				_bytesPurged = _fileUtils.recursiveDelete(root, null);
			}
			// If this check throws an Exception, the catch below records DOWNLOAD_INITIATED even
			// though the temp files are already gone.
			checkForInterruption();

			// delete the destination root directory contents
			root = _dynamicContent.getRoot();
			if (root != null && root.exists()) {
				_bytesPurged += _fileUtils.recursiveDelete(root, null);
			}

			// set the state to indicate that we've finished deleting
			_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.NOTHING);
		} catch (Exception e) {
			// Only Exception is handled, so an Error bypasses this state, although finally still
			// runs.
			_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
		} finally {
			 // persist the downloaded state (either NOTHING if complete, DOWNLOAD_INITIATED if erred)
			_dynamicContent.persist();
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
	}
	
	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
		// This only logs before delegating to the base cancel.
		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		// The item's id serves as this operation's thread description.
		return _dynamicContent.getId();
	}
}
