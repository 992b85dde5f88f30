package com.evnotia.poolpoll;

import com.evnotia.AppTest;
import com.evnotia.poolpoll.helper.ZaptoGlobals;

/** poolpoll's jobs; also its start: mvn test -Dtest=PoolpollTest launches its MainActivity. */
public class PoolpollTest extends AppTest {

	public PoolpollTest() {
		super("poolpoll", MainActivity.class, ResultActivity.class, RelaxActivity.class, ZaptoGlobals.class);
	}
}
