/*
 * Fills the caller's screen list with one new instance of each screen in a fixed order, so that a
 * screen's index is simply its position among the add calls below. Nothing else is kept here: the
 * list belongs to the caller, and the screens live as long as the caller holds that list.
 */
package com.jalnetro.jalnetro.other;

import androidx.fragment.app.Fragment;

import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.AllergyInfoFragment;
import com.jalnetro.jalnetro.fragment.ChangePasswordFragment;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.CustomizeOrderFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.DeleteProfileFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliveryCollectionFirstFragment;
import com.jalnetro.jalnetro.fragment.DeliveryInputFragment;
import com.jalnetro.jalnetro.fragment.DeliverySearchAddressesFragment;
import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.OrderOverviewFragment;
import com.jalnetro.jalnetro.fragment.PasswordRecoveryFragment;
import com.jalnetro.jalnetro.fragment.PaymentMethodFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.fragment.UpdateFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.fragment.ZipCodeNoMatchFragment;

import java.util.List;

/**
 * The screens MainActivity switches between. A screen's place in the list is the index that
 * selectFragment takes; every screen implements OnBackButtonPressedListener.
 */
public class FragmentOptions {

    /**
     * The order of the add calls is the contract: the first is index 0 and each later line adds
     * one. So PaymentMethodFragment, the sixteenth, is index 15, and UpdateFragment, the last of
     * 27, is index 26. Inserting, removing or moving a line shifts every later index, so any code
     * that picks screens by number must change with it.
     */
    public static void initFragmentsList(List<Fragment> fragments) {
        // Clearing first makes a repeated call, such as after the activity is rebuilt, replace the
        // old screens instead of appending 27 more. Appending would leave the old instances at
        // indices 0 to 26.
        fragments.clear();
        fragments.add(new SelectRestaurantFragment());
        fragments.add(new SelectDishesFragment());
        fragments.add(new UserLoginFragment());
        fragments.add(new MyOrdersFragment());
        fragments.add(new MyFavouritesFragment());
        fragments.add(new OrderOverviewFragment());
        fragments.add(new PickUpTimeFragment());
        fragments.add(new MySettingsFragment());
        fragments.add(new AddCreditCardFragment());
        fragments.add(new MyProfileFragment());
        fragments.add(new CvvNumberFragment());
        fragments.add(new CustomizeOrderFragment());
        fragments.add(new ContactInformationFragment());
        fragments.add(new ThankYouForOrderFragment());
        fragments.add(new TermsAndConditionsFragment());
        fragments.add(new PaymentMethodFragment());
        fragments.add(new RestaurantInfoFragment());
        fragments.add(new ZipCodeNoMatchFragment());
        // Some screens are built through a companion newInstance factory instead of a constructor.
        // Either way, each call creates a fresh object, so no screen is shared between two lists.
        fragments.add(ChangePasswordFragment.Companion.newInstance());
        fragments.add(new DeliveryAreasFragment());
        fragments.add(new DeliverySearchAddressesFragment());
        fragments.add(new PasswordRecoveryFragment());
        fragments.add(new DeleteProfileFragment());
        fragments.add(new DeliveryCollectionFirstFragment());
        fragments.add(DeliveryInputFragment.Companion.newInstance());
        fragments.add(AllergyInfoFragment.Companion.newInstance());
        fragments.add(UpdateFragment.Companion.newInstance());
    }
}
