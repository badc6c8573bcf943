/*
 * Checks that a UserLock file held by one user is refused to another user until it is released,
 * and that the refused user can read the holder's name.
 */
package com.melvaza.icm.metadatamgr;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserLockTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aHeldLockIsRefusedToAnotherUserUntilReleased() {
        UserLock alice = new UserLock("Places.lck", "alice", tmp.getRoot().getPath());
        UserLock bob = new UserLock("Places.lck", "bob", tmp.getRoot().getPath());
        assertTrue(alice.aquire());
        assertFalse(bob.aquire());
        assertEquals("alice", bob.getUserName());
        assertFalse(bob.aquire());
        alice.release();
        assertTrue(bob.aquire());
        // The lock has passed to bob, so alice is now refused.
        assertFalse(alice.aquire());
    }
}
