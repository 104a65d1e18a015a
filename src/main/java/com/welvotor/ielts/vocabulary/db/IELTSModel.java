package com.welvotor.ielts.vocabulary.db;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.welvotor.ielts.vocabulary.CountryContentProvider;
import com.welvotor.ielts.vocabulary.model.Article;
import com.welvotor.ielts.vocabulary.model.Sentence;
import com.welvotor.ielts.vocabulary.model.TypeData;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads and writes words, categories, sentences and lessons in the database that
 * AccessDatabaseHelper copies from the assets. Words of a category come in id order; "learn" and
 * "tested" are 1 once a word is learnt or answered right in a test; own words have ids from 5000
 * and state 3.
 */
public class IELTSModel {

    /** Word columns in the order cursorToVoc reads them: id, word, meaning first. */
    private static final String VOC_COLUMNS = "v.id, v.en, v.mean, v.pronuciation, v.type, v.audio, v.intro_mean, "
            + "v.like, v.note, v.sync, v.numb_vote, v.is_pro, v.state, v.updated";
    private static final String VOCS_OF_CAT = "SELECT " + VOC_COLUMNS + " FROM vocabularies v JOIN cat_voc c ON c.voc_id = v.id "
            + "WHERE c.cat_id = ?";

    private final AccessDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public IELTSModel(Context context) {
        dbHelper = new AccessDatabaseHelper(context);
    }

    /** Copies the bundled database when the device has no usable copy yet. */
    public void createDatabase() {
        try {
            dbHelper.createDataBase();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    // ---- words ----

    /** Maps the current row of a word cursor (columns as VOC_COLUMNS) to a Voc. */
    public Voc cursorToVoc(Cursor cursor) {
        Voc voc = new Voc();
        voc.setId(cursor.getLong(0));
        voc.setEn(cursor.getString(1));
        voc.setMean(cursor.getString(2));
        voc.setPronunciation(cursor.getString(3));
        voc.setType(cursor.getString(4));
        voc.setAudio(cursor.getString(5));
        voc.setIntroMean(cursor.getString(6));
        voc.setLike(cursor.getInt(7) == 1);
        voc.setNote(cursor.getString(8));
        voc.setIsSync(cursor.getInt(9));
        voc.setNumbLike(cursor.getInt(10));
        voc.setIs_pro(cursor.getInt(11));
        voc.setState(cursor.getInt(12));
        voc.setUpdated(cursor.getString(13));
        return voc;
    }

    private ArrayList<Voc> vocs(String sql, String... args) {
        ArrayList<Voc> vocs = new ArrayList<Voc>();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            vocs.add(cursorToVoc(cursor));
        }
        cursor.close();
        return vocs;
    }

    public Voc getVocById(long id) {
        ArrayList<Voc> vocs = vocs("SELECT " + VOC_COLUMNS + " FROM vocabularies v WHERE v.id = ?", Long.toString(id));
        return vocs.isEmpty() ? null : vocs.get(0);
    }

    public ArrayList<Voc> getAllVocsByCat(String catId) {
        return vocs(VOCS_OF_CAT + " ORDER BY v.id", catId);
    }

    public ArrayList<Voc> getAllVocsByCat(long catId) {
        return getAllVocsByCat(Long.toString(catId));
    }

    /** Words of the category not yet marked learnt. */
    public ArrayList<Voc> getUnknowVocsByCat(int catId) {
        return vocs(VOCS_OF_CAT + " AND IFNULL(v.learn, 0) = 0 ORDER BY v.id", Integer.toString(catId));
    }

    /** A random word of any category not yet marked learnt, or null when every word is learnt. */
    public Voc getUnknowVoc() {
        ArrayList<Voc> vocs = vocs("SELECT " + VOC_COLUMNS + " FROM vocabularies v WHERE IFNULL(v.learn, 0) = 0 "
                + "AND v.id IN (SELECT voc_id FROM cat_voc) ORDER BY RANDOM() LIMIT 1");
        return vocs.isEmpty() ? null : vocs.get(0);
    }

    public ArrayList<Voc> getAllLikeVocs() {
        return vocs("SELECT " + VOC_COLUMNS + " FROM vocabularies v WHERE v.like = 1 ORDER BY v.id");
    }

    public String getCountLikeVocs() {
        return Long.toString(DatabaseUtils.queryNumEntries(database, "vocabularies", "like = 1"));
    }

    public ArrayList<Voc> getAllVocsBySentence(long sentenceId) {
        return vocs("SELECT " + VOC_COLUMNS + " FROM vocabularies v JOIN voc_sentence s ON s.voc_id = v.id "
                + "WHERE s.sentence_id = ? ORDER BY v.id", Long.toString(sentenceId));
    }

    /**
     * Question of a category test: a random word of the category not yet answered right comes
     * first, then up to three other words of the category as wrong choices. Empty when every word
     * of the category has been answered.
     */
    public ArrayList<Voc> getTestVocsByCat(int catId) {
        String cat = Integer.toString(catId);
        ArrayList<Voc> vocs = vocs(VOCS_OF_CAT + " AND IFNULL(v.tested, 0) = 0 ORDER BY RANDOM() LIMIT 1", cat);
        if (vocs.size() > 0) {
            vocs.addAll(vocs(VOCS_OF_CAT + " AND v.id <> ? ORDER BY RANDOM() LIMIT 3", cat, Long.toString(vocs.get(0).getId())));
        }
        return vocs;
    }

    /** Id 0 sets the flag on every word, which is how a test is reset. */
    public void updateTested(long id, int tested) {
        ContentValues values = new ContentValues();
        values.put("tested", tested);
        if (id == 0) {
            database.update("vocabularies", values, null, null);
        } else {
            database.update("vocabularies", values, "id = ?", new String[]{Long.toString(id)});
        }
    }

    public void updateVocLearn(long id) {
        ContentValues values = new ContentValues();
        values.put("learn", 1);
        database.update("vocabularies", values, "id = ?", new String[]{Long.toString(id)});
    }

    /** Stores the like flag; returns true when the word is now liked. */
    public boolean updateLike(long id, boolean like) {
        ContentValues values = new ContentValues();
        values.put("like", like ? 1 : 0);
        return database.update("vocabularies", values, "id = ?", new String[]{Long.toString(id)}) > 0 && like;
    }

    public void updateNote(long id, String note) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        database.update("vocabularies", values, "id = ?", new String[]{Long.toString(id)});
    }

    public void updateSync(long id, boolean sync) {
        ContentValues values = new ContentValues();
        values.put("sync", sync ? 1 : 0);
        database.update("vocabularies", values, "id = ?", new String[]{Long.toString(id)});
    }

    /** Stores the server's like count of a word and whether its like is synced. */
    public void updateNumbLike(long id, int numbLike, boolean sync) {
        ContentValues values = new ContentValues();
        values.put("numb_vote", numbLike);
        values.put("sync", sync ? 1 : 0);
        database.update("vocabularies", values, "id = ?", new String[]{Long.toString(id)});
    }

    /**
     * Marks as liked and synced the words whose ids the server lists, as a JSON array such as
     * [3,7]. Other words keep their flag.
     */
    public void updateLiked(String result) throws JSONException {
        JSONArray ids = new JSONArray(result);
        ContentValues values = new ContentValues();
        values.put("like", 1);
        values.put("sync", 1);
        for (int i = 0; i < ids.length(); i++) {
            database.update("vocabularies", values, "id = ?", new String[]{Long.toString(ids.getLong(i))});
        }
    }

    /**
     * Stores a word from the server. An existing word keeps its note, like, learnt and tested
     * flags.
     */
    public void updateVoc(Voc voc) {
        ContentValues values = new ContentValues();
        values.put("en", voc.getEn());
        values.put("type", voc.getType());
        values.put("mean", voc.getMean());
        values.put("audio", voc.getAudio());
        values.put("pronuciation", voc.getPronunciation());
        values.put("updated", voc.getUpdated());
        values.put("numb_vote", voc.getNumbLike());
        values.put("is_pro", voc.getIs_pro());
        if (database.update("vocabularies", values, "id = ?", new String[]{Long.toString(voc.getId())}) == 0) {
            values.put("id", voc.getId());
            database.insert("vocabularies", null, values);
        }
    }

    /**
     * Stores an own word (state 3) under the given id, or changes its word and meaning. Returns
     * the id as text, or "" when no row holds it.
     */
    public String updateVoc(int id, String word, String mean) {
        ContentValues values = new ContentValues();
        values.put("en", word);
        values.put("mean", mean);
        if (database.update("vocabularies", values, "id = ?", new String[]{Integer.toString(id)}) == 0) {
            values.put("id", id);
            values.put("state", 3);
            if (database.insert("vocabularies", null, values) == -1) {
                return "";
            }
        }
        return Integer.toString(id);
    }

    public int getMaxIdVoc() {
        return (int) DatabaseUtils.longForQuery(database, "SELECT IFNULL(MAX(id), 0) FROM vocabularies", null);
    }

    /** Latest "updated" of all words, "0" when none has one. */
    public String getMaxDateVoc() {
        return DatabaseUtils.stringForQuery(database, "SELECT IFNULL(MAX(updated), '0') FROM vocabularies", null);
    }

    /** Latest "updated" of the category's words, "0" when none has one. */
    public String getMaxDateVocByCat(String catId) {
        return DatabaseUtils.stringForQuery(database, "SELECT IFNULL(MAX(v.updated), '0') FROM vocabularies v "
                + "JOIN cat_voc c ON c.voc_id = v.id WHERE c.cat_id = ?", new String[]{catId});
    }

    // ---- categories ----

    /** Categories in id order, each with the number of its words. */
    public ArrayList<TypeData> getAllTypes() {
        ArrayList<TypeData> types = new ArrayList<TypeData>();
        Cursor cursor = database.rawQuery("SELECT t.id, t.title, t.type, "
                + "(SELECT COUNT(*) FROM cat_voc c WHERE c.cat_id = t.id) FROM categories t ORDER BY t.id", null);
        while (cursor.moveToNext()) {
            types.add(cursorToType(cursor));
        }
        cursor.close();
        return types;
    }

    public TypeData getTypeById(long id) {
        TypeData type = null;
        Cursor cursor = database.rawQuery("SELECT t.id, t.title, t.type, "
                + "(SELECT COUNT(*) FROM cat_voc c WHERE c.cat_id = t.id) FROM categories t WHERE t.id = ?",
                new String[]{Long.toString(id)});
        if (cursor.moveToFirst()) {
            type = cursorToType(cursor);
        }
        cursor.close();
        return type;
    }

    private TypeData cursorToType(Cursor cursor) {
        TypeData type = new TypeData();
        type.setId(cursor.getLong(0));
        type.setTitle(cursor.getString(1));
        type.setType(cursor.getString(2));
        type.setCount(cursor.getString(3));
        return type;
    }

    /** First category of the word, 0 when it has none. */
    public long getTypeByVoc(long vocId) {
        return DatabaseUtils.longForQuery(database, "SELECT IFNULL(MIN(cat_id), 0) FROM cat_voc WHERE voc_id = ?",
                new String[]{Long.toString(vocId)});
    }

    /** Stores a category's title; a new category is added with it. */
    public void updateCat(TypeData cat) {
        ContentValues values = new ContentValues();
        values.put("title", cat.getTitle());
        if (database.update("categories", values, "id = ?", new String[]{Long.toString(cat.getId())}) == 0) {
            values.put("id", cat.getId());
            database.insert("categories", null, values);
        }
    }

    public void setVocCat(String vocId, long catId) {
        ContentValues values = new ContentValues();
        values.put("voc_id", vocId);
        values.put("cat_id", catId);
        database.insertWithOnConflict("cat_voc", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // ---- sentences ----

    public ArrayList<Sentence> getAllSentenceByVoc(int vocId) {
        ArrayList<Sentence> sentences = new ArrayList<Sentence>();
        Cursor cursor = database.rawQuery("SELECT s.id, s.sentence FROM sentences s JOIN voc_sentence vs ON vs.sentence_id = s.id "
                + "WHERE vs.voc_id = ? ORDER BY s.id", new String[]{Integer.toString(vocId)});
        while (cursor.moveToNext()) {
            sentences.add(new Sentence(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return sentences;
    }

    /** Adds the sentence or replaces its text. */
    public void setSentence(long id, String sentence) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("sentence", sentence);
        database.insertWithOnConflict("sentences", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setVocSentence(long vocId, long sentenceId) {
        ContentValues values = new ContentValues();
        values.put("voc_id", vocId);
        values.put("sentence_id", sentenceId);
        database.insertWithOnConflict("voc_sentence", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public long getMaxIdExample() {
        return DatabaseUtils.longForQuery(database, "SELECT IFNULL(MAX(id), 0) FROM sentences", null);
    }

    // ---- search ----

    /** Search suggestions for the typed text: words starting with it, each opening its detail. */
    public Cursor getCWordsSuggest(String[] selectionArgs) {
        return database.rawQuery("SELECT id AS " + android.provider.BaseColumns._ID + ", en AS " + SearchManager.SUGGEST_COLUMN_TEXT_1
                + ", ? || id AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA + " FROM vocabularies WHERE en LIKE ? ORDER BY en LIMIT 20",
                new String[]{CountryContentProvider.CONTENT_URI + "/", selectionArgs[0] + "%"});
    }

    /** Words starting with the searched text. */
    public Cursor getWords(String[] selectionArgs) {
        return database.rawQuery("SELECT " + VOC_COLUMNS + " FROM vocabularies v WHERE v.en LIKE ? ORDER BY v.en",
                new String[]{selectionArgs[0] + "%"});
    }

    public Cursor getCWord(String id) {
        return database.rawQuery("SELECT " + VOC_COLUMNS + " FROM vocabularies v WHERE v.id = ?", new String[]{id});
    }

    public Cursor getCWordByWord(String word) {
        return database.rawQuery("SELECT " + VOC_COLUMNS + " FROM vocabularies v WHERE v.en = ? COLLATE NOCASE", new String[]{word});
    }

    // ---- lessons ----

    public ArrayList<Article> getArticlesByCat(int category) {
        ArrayList<Article> articles = new ArrayList<Article>();
        Cursor cursor = database.rawQuery("SELECT id, title, article, status, is_pro, audio FROM articles WHERE category = ? ORDER BY id",
                new String[]{Integer.toString(category)});
        while (cursor.moveToNext()) {
            articles.add(cursorToArticle(cursor));
        }
        cursor.close();
        return articles;
    }

    public Article getArticleById(int id) {
        Article article = null;
        Cursor cursor = database.rawQuery("SELECT id, title, article, status, is_pro, audio FROM articles WHERE id = ?",
                new String[]{Integer.toString(id)});
        if (cursor.moveToFirst()) {
            article = cursorToArticle(cursor);
        }
        cursor.close();
        return article;
    }

    private Article cursorToArticle(Cursor cursor) {
        return new Article(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
                cursor.getString(5));
    }

    /** Adds the lesson or replaces it. */
    public void updateArticle(int id, String title, String article, String updated, int status, int category, int isPro,
            String audio) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("article", article);
        values.put("updated", updated);
        values.put("status", status);
        values.put("category", category);
        values.put("is_pro", isPro);
        values.put("audio", audio);
        database.insertWithOnConflict("articles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Latest "updated" of the lessons, "0" when there are none. */
    public String getMaxDate() {
        return DatabaseUtils.stringForQuery(database, "SELECT IFNULL(MAX(updated), '0') FROM articles", null);
    }
}
