/*
 * Publication variant of the entity update check whose dependency hook makes sure the new
 * publication's top-level collection is known and current before the new publication entity is
 * created. It reads the top-level collection descriptor, gets or creates that collection and its
 * reference, and, when the collection differs from the one the current publication uses, blocks
 * until it is refreshed or update-checked.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.PublicationDescriptor;

public class PublicationUpdateCheckOperation extends EntityUpdateCheckOperation<Publication>
{
    /**
     * Typed copy of the reference, kept because the base class's field is private.
     */
    private UnversionedReference<Publication> _publication;

    public PublicationUpdateCheckOperation(UnversionedReference<Publication> entity) {
        super(entity);
        _publication = entity;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        // The cast assumes descriptors for a publication reference are always
        // PublicationDescriptor; any other type throws ClassCastException.
        PublicationDescriptor desc = (PublicationDescriptor) newDesc;
        CollectionDescriptor topLevelContentDescriptor = Publication.getTopLevelContentDescriptor(desc);
        // A publication descriptor without a top-level collection cannot be built, so the update
        // fails instead of creating the entity.
        if(topLevelContentDescriptor == null) {
            throw new Exception("No top level collection in the publication descriptor");
        }
        Collection topLevelCollection = _entityFactory.getOrCreateFilteredCollection(topLevelContentDescriptor);
        UnversionedReference<Collection> reference = _entityFactory.getOrCreateUnversionedReference(topLevelContentDescriptor.entityId, topLevelCollection);

        // When the current publication already points at this collection, no refresh is done.
        if(!_publication.getCurrent().getTopLevelContent().getContentElement().getEntityId().equals(topLevelCollection.getEntityId())) {
            // A shell collection has no full data yet, so it is refreshed instead of
            // update-checked; both calls block until done so the collection is ready first.
            if(reference.getCurrent().isShell()){
                reference.getCurrent().refresh().waitForCompletion();
            } else {
                reference.checkForUpdate(true, false).waitForCompletion();
            }
        }
    }
}
