/*
 * Checks that TxContextRunner uses the class-level RunAs user by default and lets a method-level
 * RunAs override it.
 */
package com.lantato.tvc.core.util.junit;

import com.lantato.tvc.core.db.transaction.TxManager;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Test for TestRunner.
 * 
 */
@RunWith(value = TxContextRunner.class)
@RunAs(user = "Test Everything", password = "")
public class TestTestRunner {

    @Test
    public void test1() {
        // This method has no RunAs, so the current user is the one the class-level connection was
        // made with.
        Assert.assertEquals("User name", "Test Everything", TxManager.getCurrentUser());
    }

    @Test
    @RunAs(user = "creator")
    public void test2() {
        Assert.assertEquals("User name", "creator", TxManager.getCurrentUser());
    }
}
