package com.evnotia.pollparty;

import com.evnotia.AppTest;
import com.evnotia.pollparty.helper.ZaptoGlobals;

/** pollparty's jobs; also its start: mvn test -Dtest=PollpartyTest launches its MainActivity. */
public class PollpartyTest extends AppTest {

    public PollpartyTest() {
        super("pollparty", MainActivity.class, ResultActivity.class, RelaxActivity.class, ZaptoGlobals.class);
    }
}
