/*
 * Refreshes a collection like any entity, then passes the parsed descriptor to the collection
 * dependency helper before the model is changed.
 */
package br.com.normerio.revboaformanoandroid3.operation.refresh;

import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

public class CollectionRefreshOperation extends EntityRefreshOperation {

    @Inject
    CollectionDependencyHelper _helper;

    private final Collection _collection;

    public CollectionRefreshOperation(Collection entity) {
        super(entity);
        _collection = entity;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {

        CollectionDescriptor cd = (CollectionDescriptor) newDesc;
        // The last argument is true when the response has no content visibility map, whether
        // contentVisibilityResponse itself or its map is null.
        _helper.updateDependencies(cd, _collection, false, cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);

    }
}
