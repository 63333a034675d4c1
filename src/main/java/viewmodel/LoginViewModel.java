package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the login form state and the login result as observable live data.
 */
public class LoginViewModel extends ViewModel {

    public final MutableLiveData<LoginFormState> formState = new MutableLiveData<>();
    public final MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
}
