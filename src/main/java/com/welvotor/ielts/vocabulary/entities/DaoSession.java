/*
 * Builds a session for one entity type, SpeakingTest. It copies that type's DAO config from the
 * shared map, gives the copy an identity scope of the requested type, builds the DAO on it and
 * registers the DAO under SpeakingTest.class. clear() empties that scope, and getSpeakingTestDao()
 * returns the single DAO instance.
 */
package com.welvotor.ielts.vocabulary.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds and registers all DAOs of the schema.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig speakingTestDaoConfig;

    private final SpeakingTestDao speakingTestDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session gets its own clone, so its identity scope is not shared with other sessions
        // built from the same map.
        speakingTestDaoConfig = daoConfigMap.get(SpeakingTestDao.class).clone();
        speakingTestDaoConfig.initIdentityScope(type);

        speakingTestDao = new SpeakingTestDao(speakingTestDaoConfig, this);

        registerDao(SpeakingTest.class, speakingTestDao);
    }
    
    public void clear() {
        speakingTestDaoConfig.clearIdentityScope();
    }

    public SpeakingTestDao getSpeakingTestDao() {
        return speakingTestDao;
    }

}
