/*
 * ViewModel with two MutableLiveData fields, stateLiveData and eventLiveData, both unassigned
 * here.
 */
package app.subscription;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class OnboardingViewModel extends ViewModel {
    public MutableLiveData stateLiveData;


    public MutableLiveData eventLiveData;
}
