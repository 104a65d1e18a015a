// Stand-in for the dictionary library: greenDAO session holding the saved-words DAO.
package com.welvotor.dictionarylibrary;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final VocabularyDao vocabularyDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        DaoConfig config = daoConfigMap.get(VocabularyDao.class).clone();
        config.initIdentityScope(type);
        vocabularyDao = new VocabularyDao(config, this);
        registerDao(Vocabulary.class, vocabularyDao);
    }

    public VocabularyDao getVocabularyDao() {
        return vocabularyDao;
    }
}
