/*
 * Maps each entity descriptor to one shared model object per id, and builds the join objects that
 * link those entities. Every getOrCreate method takes the same lock, looks the id up through the
 * class's DAO with find, and only on a miss builds the object and runs construct, which injects it
 * and then calls postConstruct. The join classes register themselves in the ModelObjectCache
 * during postConstruct, so a later find for the same id returns that instance before any row
 * exists. getEntityClass and newEntity map descriptor types to entity classes in the same order,
 * so the class searched is the class built.
 */
package br.com.normerio.revboaformanoandroid3.model.factory;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Banner;
import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.CollectionChunks;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.LayoutCardTemplate;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.ArticleDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.BannerDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.CardTemplateDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicBannerDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.LayoutDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.PublicationDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.SharedResourceDescriptor;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.persistence.Persistent;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.ObjectGraph;

/**
 * Turns descriptors into model objects. An object already held for the same id (in the
 * ModelObjectCache or in the database) is returned; a new one is built, injected through the
 * application graph and post-constructed. Nothing is saved here: callers persist what they keep.
 */
@Singleton
public class EntityFactory {

    /**
     * Used only by construct, which injects each new object before its postConstruct runs; the
     * persistence manager supplies the DAO that find reads through.
     */
    @Inject ObjectGraph _applicationGraph;
    @Inject PersistenceManager _persistenceManager;

    /**
     * Makes each look-up-then-create atomic, so one id never gets two objects.
     */
    private final Object _lock = new Object();

    /**
     * The graph creates the singleton through this constructor and fills the two fields
     * afterwards, so no method here works until injection is done.
     */
    @Inject
    public EntityFactory() {
    }

    /**
     * The entity of the descriptor's id. A stored shell met with a full descriptor takes its
     * values.
     */
    public Entity getOrCreateEntity(EntityDescriptor desc) {
        // Resolved outside the lock; a descriptor of an unmapped kind throws
        // IllegalArgumentException before any lookup.
        Class<? extends Entity> clazz = getEntityClass(desc);
        synchronized (_lock) {
            // The key combines entityId and version through Entity.createId; if that gives null,
            // find reports nothing and a new entity is built.
            Entity entity = find(clazz, Entity.createId(desc.entityId, desc.version));
            if (entity == null) {
                entity = newEntity(desc);
                // Injection and postConstruct run while the lock is held, so a second caller
                // asking for the same id waits until the first object is fully set up. The new
                // entity is not saved here.
                construct(entity);
                DpsLog.v(DpsLogCategory.MODEL, "Created %s", entity);
            } else if (entity.isShell() && !desc.shell) {
                // Only a stored shell met with a full descriptor is filled in place, so holders of
                // the old object see the new values. A full entity is returned unchanged even if
                // the descriptor differs, and a shell descriptor never changes what was found.
                entity.updateWith(null, this, desc, false);
            }
            return entity;
        }
    }

    /**
     * True when an entity with the descriptor's id is cached or stored.
     */
    public boolean hasEntity(EntityDescriptor desc) {
        synchronized (_lock) {
            // Uses the same lookup as getOrCreateEntity but never builds anything; a database
            // error counts as absent.
            return find(getEntityClass(desc), Entity.createId(desc.entityId, desc.version)) != null;
        }
    }

    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor desc) {
        // A CollectionDescriptor always maps to FilteredCollection in both getEntityClass and
        // newEntity, so the cast matches what was found or built.
        return (FilteredCollection) getOrCreateEntity(desc);
    }

    public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor desc) {
        return (CardTemplate) getOrCreateEntity(desc);
    }

    public LayoutCardTemplate getOrCreateLayoutCardTemplate(Layout layout, CardTemplate template) {
        synchronized (_lock) {
            // The id is layoutId + "|" + templateId, for example "L1|T2", so a second request for
            // the same pair returns the first join.
            LayoutCardTemplate join = find(LayoutCardTemplate.class, LayoutCardTemplate.createId(layout, template));
            if (join == null) {
                join = new LayoutCardTemplate(layout, template);
                // postConstruct puts the join into the ModelObjectCache, so it is found again
                // before persist writes its row.
                construct(join);
            }
            return join;
        }
    }

    /**
     * The reference of an entityId; a new one points both current and latest at the given entity.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> UnversionedReference<T> getOrCreateUnversionedReference(String entityId, T current) {
        synchronized (_lock) {
            // The raw class lookup is why the method suppresses unchecked warnings. An existing
            // reference comes back untouched, and the current argument is then ignored.
            UnversionedReference<T> reference = find(UnversionedReference.class, entityId);
            if (reference == null) {
                reference = new UnversionedReference<T>(entityId, current);
                construct(reference);
            }
            return reference;
        }
    }

    /**
     * The element joining the parent collection to the content element; its index is set when a
     * chunk takes it (CollectionChunks.addElements).
     */
    public CollectionElement getOrCreateCollectionElement(Collection parent, ContentElement<?> contentElement) {
        synchronized (_lock) {
            // The id is parentId + "|" + contentId: parent "C1" and content "A7" give "C1|A7", and
            // no parent gives "|A7".
            CollectionElement element = find(CollectionElement.class, CollectionElement.createId(parent, contentElement));
            if (element == null) {
                element = new CollectionElement(parent, contentElement);
                construct(element);
            }
            return element;
        }
    }

    /**
     * The element of a publication's top-level collection, which has no parent.
     */
    public CollectionElement getOrCreateTopLevelCollectionElement(Collection topLevelCollection) {
        // With a null parent the element keeps a null collectionId, so its isTopLevelCollection
        // returns true.
        return getOrCreateCollectionElement(null, topLevelCollection);
    }

    /**
     * The chunk list of a collection; the collection keeps it, so this is asked once per
     * collection object.
     */
    public CollectionChunks getOrCreateCollectionChunks(Collection collection) {
        // Takes no lock and does no lookup, so every call returns a fresh chunk list; construct is
        // not run on it.
        return new CollectionChunks(collection);
    }

    /******************************************************************************************************************/

    private void construct(Persistent object) {
        // Injection has to come first because postConstruct uses injected fields;
        // CollectionElement, for example, creates its signal from the injected SignalFactory.
        _applicationGraph.inject(object);
        object.postConstruct();
    }

    /**
     * Reads through the class's DAO, which answers from the ModelObjectCache first.
     */
    private <T> T find(Class<T> clazz, String id) {
        // A null id counts as not found, so callers go on to build a new object.
        if (id == null) {
            return null;
        }
        try {
            // The DAO is fetched per call by class and simple name; on a SQLException the error is
            // logged and null returned, so a failed read leads the caller to build a new object.
            return _persistenceManager.createDao(clazz, clazz.getSimpleName()).queryForId(id);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to look up %s %s", clazz.getSimpleName(), id);
            return null;
        }
    }

    /**
     * Subclass descriptors are tested before their parents.
     */
    private static Class<? extends Entity> getEntityClass(EntityDescriptor desc) {
        // newEntity repeats this chain in the same order; both must change together or the class
        // searched would differ from the class built.
        if (desc instanceof ArticleDescriptor) {
            return Article.class;
        } else if (desc instanceof DynamicBannerDescriptor) {
            return DynamicBanner.class;
        } else if (desc instanceof BannerDescriptor) {
            return Banner.class;
        } else if (desc instanceof CollectionDescriptor) {
            return FilteredCollection.class;
        } else if (desc instanceof PublicationDescriptor) {
            return Publication.class;
        } else if (desc instanceof LayoutDescriptor) {
            return Layout.class;
        } else if (desc instanceof CardTemplateDescriptor) {
            return CardTemplate.class;
        } else if (desc instanceof SharedResourceDescriptor) {
            return SharedResource.class;
        }
        // Reached for any other descriptor kind; getOrCreateEntity and hasEntity let the exception
        // through.
        throw new IllegalArgumentException("No entity for descriptor " + desc);
    }

    private static Entity newEntity(EntityDescriptor desc) {
        // Each branch casts to the descriptor type already matched, so a cast here never fails.
        if (desc instanceof ArticleDescriptor) {
            return new Article((ArticleDescriptor) desc);
        } else if (desc instanceof DynamicBannerDescriptor) {
            return new DynamicBanner((DynamicBannerDescriptor) desc);
        } else if (desc instanceof BannerDescriptor) {
            return new Banner((BannerDescriptor) desc);
        } else if (desc instanceof CollectionDescriptor) {
            return new FilteredCollection((CollectionDescriptor) desc);
        } else if (desc instanceof PublicationDescriptor) {
            return new Publication((PublicationDescriptor) desc);
        } else if (desc instanceof LayoutDescriptor) {
            return new Layout((LayoutDescriptor) desc);
        } else if (desc instanceof CardTemplateDescriptor) {
            return new CardTemplate((CardTemplateDescriptor) desc);
        } else if (desc instanceof SharedResourceDescriptor) {
            return new SharedResource((SharedResourceDescriptor) desc);
        }
        throw new IllegalArgumentException("No entity for descriptor " + desc);
    }
}
