/*
 * Checks the two identity errors of ApiServer.getTop: a token the server does not know gives
 * Const.ERROR_AUTH, and a noreg it does not know gives Const.ERROR_NOREG.
 */
package ua.selvevel.crazypicture;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ua.selvevel.crazypicture.utils.ApiServer;
import ua.selvevel.crazypicture.utils.Const;
import ua.selvevel.crazypicture.utils.Preference;

public class ApiServerTest extends WithServer {

    @Test
    public void anUnknownTokenAnswers100AndAnUnknownNoreg219() {
        Context context = RuntimeEnvironment.getApplication();
        Preference preference = new Preference(context);
        preference.setToken("unknown-token");
        assertEquals(Const.ERROR_AUTH, new ApiServer(context).getTop(0, 25, 0, true).getResponse());

        // The token is cleared before the noreg is set, so the second request is not refused
        // because of the token from the first part.
        preference.setToken(null);
        preference.setNoreg("unknown-noreg");
        assertEquals(Const.ERROR_NOREG, new ApiServer(context).getTop(0, 25, 0, true).getResponse());
    }
}
