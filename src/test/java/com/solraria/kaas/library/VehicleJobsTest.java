package com.solraria.kaas.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The vehicle command and data jobs of KAAS.shared against the vehicle and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    private VehicleSetUp setUp;

    @After
    public void tearDown() throws Exception {
        VehicleSetUp.tearDown(setUp);
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void sendCommandReachesTheVehicleAndItsLogReachesTheBackend() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey().connected();

        assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(new Command((byte) 0x21)).sync());

        assertArrayEquals(new byte[]{0x21}, setUp.tls.getRecords().get(0));
        assertTrue("no ECU command reached the backend", waitFor(() -> !setUp.backend.getEcuCommands().isEmpty()));
        List<JsonObject> commands = setUp.backend.getEcuCommands();
        System.err.println("DEBUG " + commands);
    }
}
