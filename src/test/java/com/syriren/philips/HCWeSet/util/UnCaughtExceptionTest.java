/*
 * Checks that UnCaughtException forwards a crash exactly once to the default handler that was in
 * place before it. One instance is installed as the default and a second is created after it. ALog
 * logging is on during the call, and the JVM-wide default handler and logging are restored
 * afterwards.
 */
package com.syriren.philips.HCWeSet.util;

import static org.junit.Assert.assertEquals;

import com.syriren.core.logging.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnCaughtExceptionTest
{
	/** Installed twice (as both activities do), it still hands a crash on once, to the first handler. */
	@Test
	public void crashIsHandedToPreviousHandler()
	{
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		// A recording lambda acts as the first handler, so each forwarded throwable can be
		// counted.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		ALog.enableLogging();
		try
		{
			Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(RuntimeEnvironment.getApplication()));
			UnCaughtException handler = new UnCaughtException(RuntimeEnvironment.getApplication());
			RuntimeException crash = new RuntimeException("crash");

			handler.uncaughtException(Thread.currentThread(), crash);

			assertEquals(Collections.singletonList(crash), handedOn);
		}
		finally
		{
			ALog.disableLogging();
			// Restores the JVM-wide default so later tests run with the handler they had.
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}
}
