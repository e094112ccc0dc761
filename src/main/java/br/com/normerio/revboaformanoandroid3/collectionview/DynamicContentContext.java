/*
 * Holds one dynamic content item, its collection element, and its shared resources indexed by
 * entity id, and decides once at construction whether web view caching may be used.
 */
package br.com.normerio.revboaformanoandroid3.collectionview;

import android.os.Build;

import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Context of the dynamic content
 */
public class DynamicContentContext
{
    private final DynamicContent _dynamicContent;
    private final Map<String, SharedResource> _sharedResources;
    private final CollectionElement _collectionElement;
    private final boolean _enableWebViewCaching;

    public DynamicContentContext(CollectionElement collectionElement, DynamicContent dynamicContent, List<SharedResource> sharedResources)
    {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        
        // Indexes the resources by entity id; when two resources share an id, the later one in the
        // list replaces the earlier one. A null list throws NullPointerException here.
        Map<String, SharedResource> resMap = new HashMap<String, SharedResource>();
        for(SharedResource r : sharedResources)
        {
            resMap.put(r.getEntityId(), r);
        }
        _sharedResources = resMap;

        // enable only if there are no shared resources, or version is Lollipop or later
        _enableWebViewCaching = _sharedResources == null || _sharedResources.isEmpty() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public CollectionElement getCollectionElement()
    {
        return _collectionElement;
    }
    
    public DynamicContent getDynamicContent()
    {
        return _dynamicContent;
    }
    
    /**
     * Returns the internal map itself, so changes made by a caller are seen by every other user of
     * this context.
     */
    public Map<String, SharedResource> getSharedResources()
    {
        return _sharedResources;
    }
    
    public boolean isWebViewCachingEnabled()
    {
    	return _enableWebViewCaching;
    }
}
