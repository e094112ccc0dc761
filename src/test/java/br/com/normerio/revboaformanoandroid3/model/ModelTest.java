/*
 * Robolectric tests of the model layer. Delivery JSON read from stub files under
 * stubs/server-data/entities is parsed by EntityDeliveryServiceParser into descriptors, turned
 * into entities by EntityFactory, persisted through their DAOs and read back. Before each test,
 * settle waits for the application to finish loading its publication. The assertSame checks rely
 * on ModelObjectCache holding one instance per id until clearAll empties it. Other tests cover the
 * schema upgrade, changes reported by updateWith, isSame versus isSimilar, and how parse failures
 * surface.
 */
package br.com.normerio.revboaformanoandroid3.model;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.vo.*;
import br.com.normerio.revboaformanoandroid3.persistence.*;
import br.com.normerio.revboaformanoandroid3.signal.*;
import br.com.normerio.revboaformanoandroid3.utils.*;
import org.junit.*;
import java.io.*;
import java.util.*;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;

public class ModelTest extends AppTestCase {

    private ObjectGraph _graph;
    private EntityDeliveryServiceParser _parser;
    private EntityFactory _factory;

    /**
     * The path is relative to the working directory, so the tests must run from the directory that
     * contains stubs/.
     */
    private static InputStream json(String path) throws IOException {
        return new FileInputStream("stubs/server-data/entities/" + path + ".json");
    }

    @Before
    public void loaded() throws Exception {
        _graph = MainApplication.getApplication().getApplicationGraph();
        _parser = _graph.get(EntityDeliveryServiceParser.class);
        _factory = _graph.get(EntityFactory.class);
        // false means only the publication load is awaited, not the card templates.
        settle(false);
    }

    /**
     * With cards true it also waits until at least one CardTemplate row exists, which the layout
     * assertions need when they read templates back.
     */
    private void settle(final boolean cards) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MainApplication.getApplication().isPublicationLoaded() && (!cards || CardTemplate.getDao().countOf() > 0);
            }
        });
    }

    private Layout layout() throws Exception {
        // settle(true) runs after the layout is created, so callers get a layout whose card
        // templates are already stored.
        Layout layout = (Layout) _factory.getOrCreateEntity(_parser.parseLayout(json("layout/grid/1")));
        settle(true);
        return layout;
    }

    @Test
    public void databaseOpensAndUpgrades() throws Exception {
        ApplicationOpenHelper helper = _graph.get(ApplicationOpenHelper.class);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(33, db.getVersion());
        // Running the 32 to 33 upgrade on the open database must leave Publication empty, as seen
        // through a DAO from a newly injected PersistenceManager.
        helper.onUpgrade(db, helper.getConnectionSource(), 32, 33);
        PersistenceManager restarted = new PersistenceManager();
        _graph.inject(restarted);
        assertEquals(0, restarted.createDao(Publication.class, "Publication").countOf());
        // Lowering the stored version to 32 and reopening makes SQLiteOpenHelper run onUpgrade
        // again; afterwards sqlite_master must list nothing named publication.
        db.setVersion(32);
        helper.close();
        assertEquals(0, DatabaseUtils.longForQuery(helper.getWritableDatabase(), "SELECT count(*) FROM sqlite_master WHERE name='publication'", null));
    }

    @Test
    public void deliveryJsonBecomesEntitiesReadBack() throws Exception {
        Publication pub = (Publication) _factory.getOrCreateEntity(_parser.parsePublication(json("publication/revista/1")));
        FilteredCollection top = _factory.getOrCreateFilteredCollection(_parser.parseCollection(json("collection/top/1")));
        Layout layout = layout();
        Article article = (Article) _factory.getOrCreateEntity(_parser.parseArticle(json("article/bem-vinda/1")));
        // Each element in the top collection's contentElements file becomes an entity plus a
        // CollectionElement join row linking it to top; both are persisted before their owners.
        for (EntityDescriptor desc : _parser.parseCollectionElements(json("collection/top/contentElements/1")).elements) {
            ContentElement<?> element = (ContentElement<?>) _factory.getOrCreateEntity(desc);
            element.persist();
            _factory.getOrCreateCollectionElement(top, element).persist();
        }
        pub.persist();
        top.persist();
        layout.persist();
        // Queries hand back the very instances created above, while ModelObjectCache still holds
        // them.
        assertSame(pub, Publication.getDao().queryForId(pub.getId()));
        assertSame(top, pub.getTopLevelContent().getContentElement());
        assertSame(layout, top.getLayout());
        // CollectionElement.createId builds the join row's id from the collection and the element,
        // so the row is found without storing its key.
        assertSame(article, CollectionElement.getDao().queryForId(CollectionElement.createId(top, article)).getContentElement());
        // Once the cache is cleared, the DAO must rebuild the layout from the database as a new
        // instance with its invalidate signal set, and cache it again so a second query returns
        // that same instance.
        _graph.get(ModelObjectCache.class).clearAll();
        Layout fresh = Layout.getDao().queryForId(layout.getId());
        assertNotSame(layout, fresh);
        assertNotNull(fresh.getInvalidateSignal());
        assertSame(fresh, Layout.getDao().queryForId(layout.getId()));
        assertEquals("basic", fresh.getCardTemplates().get(0).getCardTemplate().getName());
    }

    @Test
    public void layoutUpdateWithReportsItsChanges() throws Exception {
        Layout layout = layout();
        final List<String> names = new ArrayList<String>();
        // Records each dispatched PropertyChange as the property name, old value and new value
        // joined together.
        layout.getChangedSignal().add(new Signal.Handler<List<PropertyChange<Layout>>>() {
            public void onDispatch(List<PropertyChange<Layout>> changes) {
                for (PropertyChange<Layout> change : changes) {
                    names.add(change.getPropertyName() + change.getOldValue() + change.getNewValue());
                }
            }
        });
        LayoutDescriptor desc = _parser.parseLayout(json("layout/grid/1"));
        // An unchanged descriptor yields no changes, so nothing is recorded.
        assertTrue(layout.updateWith(null, this, desc, false).isEmpty());
        // Changing two fields gives two changes; the descriptor's cellsPerLine shows up as
        // property cellsPerRow, so 2 to 3 records "cellsPerRow23" and gutter 8 to 12 records
        // "gutter812".
        desc.cellsPerLine = 3;
        desc.gutter = "12";
        assertEquals(2, layout.updateWith(null, this, desc, false).size());
        assertEquals(Arrays.asList("cellsPerRow23", "gutter812"), names);
    }

    @Test
    public void sameAndSimilar() throws Exception {
        // isSame also compares the version, while isSimilar tolerates a new version; the
        // collection in 2.pending must not count as similar.
        CollectionDescriptor desc = _parser.parseCollection(json("collection/top/1"));
        FilteredCollection top = _factory.getOrCreateFilteredCollection(desc);
        assertTrue(top.isSame(desc) && top.isSimilar(desc));
        desc.version = "2";
        assertTrue(!top.isSame(desc) && top.isSimilar(desc));
        assertFalse(top.isSimilar(_parser.parseCollection(json("collection/top/2.pending"))));
    }

    @Test
    public void parseErrorsAreParserExceptions() throws Exception {
        // The first 60 bytes of the publication file form a cut-off document, and the layout file
        // is the wrong kind of document; both must fail as EntityDeliveryServiceParserException.
        // readFully throws EOFException if the file is shorter than 60 bytes.
        byte[] cut = new byte[60];
        new DataInputStream(json("publication/revista/1")).readFully(cut);
        for (InputStream in : Arrays.asList(json("layout/grid/1"), new ByteArrayInputStream(cut))) {
            try {
                _parser.parsePublication(in);
                fail();
            } catch (EntityDeliveryServiceParserException expected) {
            }
        }
    }
}
