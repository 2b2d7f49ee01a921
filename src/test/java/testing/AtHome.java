package testing;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.runner.RunWith;

import backend.Backend;
import backend.Organisation;

/** Tests that begin where a signed-in learner does: the backend fresh from its seed, Asha signed in, home open. */
@RunWith(AppTestRunner.class)
public abstract class AtHome {
    protected FragmentActivity home;

    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        organisation(Backend.get().module(Organisation.class));
        home = (FragmentActivity) Buyer.home();
    }

    /** The organisation's settings as the test needs them, before the launcher fetches them. */
    protected void organisation(Organisation org) {
    }
}
