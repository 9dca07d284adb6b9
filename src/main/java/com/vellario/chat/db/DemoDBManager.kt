/*
 * Keeps one shared SQLite helper for the chat data in four tables: contacts, robots, invites and a
 * one-row unread invite count. open has to run first, as UserDao and InviteMessageDao do in their
 * init. Until then db is null, writes do nothing and reads come back empty. Every public method of
 * the instance is synchronized, so calls from different threads run one at a time.
 */
package com.vellario.chat.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.hyphenate.easeui.domain.EaseUser
import com.vellario.chat.beans.InviteMessage
import com.vellario.chat.beans.RobotUser

/**
 * 聊天的本地数据库：联系人（昵称、头像）、机器人、邀请通知和其未读数
 */
class DemoDBManager private constructor() {
    /**
     * Replaced only by open with a different application context.
     */
    private var helper: SQLiteOpenHelper? = null
    private var context: Context? = null

    /** 同一应用沿用已开的库 */
    @Synchronized
    fun open(context: Context) {
        val app = context.applicationContext
        // Identity check on the application context: repeated opens from the same app keep the
        // helper, while another context closes the old helper first.
        if (app !== this.context) {
            helper?.close()
            helper = DbOpenHelper(app)
            this.context = app
        }
    }

    private val db: SQLiteDatabase?
        get() = helper?.writableDatabase

    @Synchronized
    fun saveContact(user: EaseUser) {
        // username is the primary key, so saving a known contact replaces its nick and avatar.
        db?.insertWithOnConflict(TABLE_USERS, null, userValues(user), SQLiteDatabase.CONFLICT_REPLACE)
    }

    @Synchronized
    fun saveContactList(list: List<EaseUser>) {
        val db = db ?: return
        // Replaces the whole table, so existing rows go first. insert reports a failed row by
        // returning -1, so a username repeated in the list keeps only its first entry.
        db.delete(TABLE_USERS, null, null)
        for (user in list) {
            db.insert(TABLE_USERS, null, userValues(user))
        }
    }

    @Synchronized
    fun getContactList(): MutableMap<String, EaseUser> {
        val users = HashMap<String, EaseUser>()
        db?.query(TABLE_USERS, null, null, null, null, null, null)?.use {
            while (it.moveToNext()) {
                // Columns are read by position, matching the CREATE TABLE order of username, nick,
                // avatar.
                val user = EaseUser(it.getString(0))
                user.nickname = it.getString(1)
                user.avatar = it.getString(2)
                users[user.username] = user
            }
        }
        return users
    }

    /** 没有机器人时为 null */
    @Synchronized
    fun getRobotList(): Map<String, RobotUser>? {
        val robots = HashMap<String, RobotUser>()
        db?.query(TABLE_ROBOTS, null, null, null, null, null, null)?.use {
            while (it.moveToNext()) {
                val robot = RobotUser(it.getString(0))
                robot.nickname = it.getString(1)
                robot.avatar = it.getString(2)
                robots[robot.username] = robot
            }
        }
        // An empty result gives null instead of an empty map, unlike getContactList.
        return if (robots.isEmpty()) null else robots
    }

    @Synchronized
    fun saveMessage(message: InviteMessage) {
        val values = ContentValues()
        values.put("username", message.from)
        values.put("reason", message.reason)
        values.put("time", message.time)
        db?.insert(TABLE_INVITES, null, values)
    }

    @Synchronized
    fun saveUnreadMessageCount(count: Int) {
        val db = db ?: return
        // Delete then insert keeps the table at one row holding the latest count.
        db.delete(TABLE_UNREAD, null, null)
        val values = ContentValues()
        values.put("count", count)
        db.insert(TABLE_UNREAD, null, values)
    }

    @Synchronized
    fun closeDB() {
        // The helper and context stay set, so a later open with the same app does not create a new
        // helper.
        helper?.close()
    }

    /**
     * The keys match the column names of the users and robots tables.
     */
    private fun userValues(user: EaseUser): ContentValues {
        val values = ContentValues()
        values.put("username", user.username)
        values.put("nick", user.nickname)
        values.put("avatar", user.avatar)
        return values
    }

    private class DbOpenHelper(context: Context) : SQLiteOpenHelper(context, "chat.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE_USERS (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)")
            db.execSQL("CREATE TABLE $TABLE_ROBOTS (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)")
            // id fills itself, so saveMessage sets only the other three columns.
            db.execSQL("CREATE TABLE $TABLE_INVITES (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, reason TEXT, time INTEGER)")
            db.execSQL("CREATE TABLE $TABLE_UNREAD (count INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        private const val TABLE_USERS = "users"
        private const val TABLE_ROBOTS = "robots"
        private const val TABLE_INVITES = "invite_messages"
        private const val TABLE_UNREAD = "unread_invite_count"
        /**
         * Created eagerly with the companion; getInstance always returns this one object.
         */
        private val instance = DemoDBManager()

        fun getInstance() = instance
    }
}
