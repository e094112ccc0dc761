/*
 * Deletes a filtered collection's files on disk and records the purge in the collection's download
 * state. doWork sets PURGE_IN_PROGRESS and persists, deletes the temp root and then the
 * destination root while summing bytes in _bytesPurged, and then sets NOTHING. If an Exception is
 * thrown it sets DOWNLOAD_INITIATED instead, and finally persists either state.
 * checkForInterruption runs before any state change and again between the two deletions.
 */
package br.com.normerio.revboaformanoandroid3.operation.purge;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class CollectionPurgeOperation extends AbstractPurgeOperation {

	@Inject FileUtils _fileUtils;
	
	private long _bytesPurged = 0;
	private final FilteredCollection _collection;
	
	public CollectionPurgeOperation(FilteredCollection collection) {
		super(true);
		_collection = collection;
	}

	@Override
	Purgeable getPurgeable() {
		return _collection;
	}
	
	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of collection %s", _collection.getId());
		checkForInterruption();
		
		_collection.setDownloaded(_key, FilteredCollection.DownloadPart.PURGE_IN_PROGRESS);
		// Because PURGE_IN_PROGRESS is stored before any file is removed, the saved state shows a
		// purge under way if the work stops part-way.
		_collection.persist();
		
		try {
			// delete the temp directory
			File root = _collection.getTempRoot();
			if (root != null && root.exists()) {
				// Plain assignment starts the total here, so 300 bytes from the temp root plus 700
				// from the destination root gives 1000. If there is no temp root, the total keeps
				// its initial 0.
				_bytesPurged = _fileUtils.recursiveDelete(root, null);
			}
			checkForInterruption();
			
			// delete the destination root directory contents
			root = _collection.getRoot();
			if (root != null && root.exists()) {
				_bytesPurged += _fileUtils.recursiveDelete(root, null);
			}
			
			// set the state to indicate that we've finished deleting
			_collection.setDownloaded(_key, FilteredCollection.DownloadPart.NOTHING);
		} catch (Exception e) {
			// Only Exception is caught here. An Error skips this reset, and finally still persists
			// whichever state was set last.
			_collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
		} finally {
			 // persist the downloaded state (either NOTHING if complete, DOWNLOAD_INITIATED if erred)
			_collection.persist();
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of collection %s", _collection.getId());
	}
	
	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of collection %s", _collection.getId());
		// This adds only a log line, and the base Operation does the cancelling.
		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}
	
	@Override
	public String getThreadDescription() {
		// The collection's id describes this operation.
		return _collection.getId();
	}
}
