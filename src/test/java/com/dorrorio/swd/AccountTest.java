package com.dorrorio.swd;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void logsInWithTheSeedAccount() throws Exception {
		AppDriver app = new AppDriver();
		app.login(AppDriver.PHONE, AppDriver.PASSWORD);
		assertTrue(!MyApplication.swdKey.isEmpty());
	}
}
