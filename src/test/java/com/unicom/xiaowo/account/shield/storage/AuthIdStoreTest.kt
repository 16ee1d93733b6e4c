/*
 * Checks AuthIdStore.getAuthId against the cu_auth preferences. The first call makes a non-empty
 * id and saves it under auth02, later calls return it, and an empty or non-string stored value is
 * replaced.
 */
package com.unicom.xiaowo.account.shield.storage

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthIdStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val preferences = app.getSharedPreferences("cu_auth", Context.MODE_PRIVATE)

    @Test
    fun getAuthIdCreatesSavesAndKeepsTheId() {
        val id = AuthIdStore.getAuthId(app)
        assertNotEquals("", id)
        assertEquals(id, preferences.getString("auth02", null))
        assertEquals(id, AuthIdStore.getAuthId(app))
    }

    @Test
    fun emptyOrUnreadableIdIsReplaced() {
        preferences.edit().putString("auth02", "").commit()
        assertNotEquals("", AuthIdStore.getAuthId(app))
        // With an Int under auth02, getString throws ClassCastException; getAuthId must still give
        // an id and write a string back.
        preferences.edit().putInt("auth02", 5).commit()
        assertNotEquals("", AuthIdStore.getAuthId(app))
        assertNotEquals("", preferences.getString("auth02", null))
    }
}
