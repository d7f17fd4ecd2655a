/*
 * Builds the Dagger security component from a SecurityModule made from the Robolectric application
 * and the running SDK level. It then injects the same Target twice to tell shared bindings from
 * per-injection ones: the serial number object is the same after both injections, while each
 * injection gives a new SecureStoreManager.
 */
package com.solraria.kaas.core.security.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Build;

import com.solraria.kaas.core.security.internal.injection.component.DaggerSecurityComponent;
import com.solraria.kaas.core.security.internal.injection.component.SecurityComponent;
import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule;
import com.solraria.kaas.core.security.services.securestore.SecureStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityComponentTest {

    @Test
    public void injectFillsTheTargetAndSharesTheSerialNumber() {
        SecurityComponent component = DaggerSecurityComponent.builder()
                .securityModule(new SecurityModule(RuntimeEnvironment.getApplication(), Build.VERSION.SDK_INT))
                .build();
        Target target = new Target();

        component.inject(target);
        // The first values are kept here because the second inject overwrites the same fields.
        SecureStoreManager firstManager = target.secureStoreManager;
        Object firstSerialNumber = target.serialNumber;
        component.inject(target);

        assertNotNull(target.keyDeriver);
        assertNotNull(target.randomizer);
        assertNotNull(target.deviceIdentifier);
        assertNotNull(firstSerialNumber);
        assertNotNull(firstManager);
        // Same instance across injections, so the component hands out one serial number object.
        assertSame(firstSerialNumber, target.serialNumber);
        // A different manager each time, so SecureStoreManager is made anew for every injection.
        assertNotSame(firstManager, target.secureStoreManager);
    }
}
