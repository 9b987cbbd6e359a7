package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nitrico.lastadapter.BaseType;
import com.github.nitrico.lastadapter.Holder;
import com.github.nitrico.lastadapter.ItemType;
import com.github.nitrico.lastadapter.LastAdapter;
import com.github.nitrico.lastadapter.TypeHandler;
import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.databinding.DeliveryAreasListItemBinding;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DeliveryHistoryHelper;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.RxSearch;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Manages all methods that for DeliveryAreas that user can select for delivery.
 */
public class DeliveryAreasFragment extends BaseDeliveryFragment implements OnBackButtonPressedListener {

  private static final String TAG = "DeliveryAreasFragment";
  /**
   * define display delivery areas list
   */
  private RecyclerView postCodeList;
  /**
   * Define clear postCode button.
   */
  private ImageButton clearPostCode;
  /**
   * Define delivery frame layout.
   */
  private FrameLayout deliveryFl;
  /**
   * Define all post codes list.
   */
  private ObservableList<String> postCodes = new ObservableArrayList<>();
  /**
   * Define postCodes history.
   */
  private ArrayList<String> postCodesHistory;
  /**
   * Define data bind.
   */
  private ViewDataBinding dataBinding;
  /**
   * Define country ID.
   */
  private String countryId;
  /**
   * The search of the newest edit; the one before it is unsubscribed.
   */
  private Subscription searchSubscription;

  /**
   * Create fragment.
   *
   * @return delivery areas fragment.
   */
  public static DeliveryAreasFragment newInstance() {
    DeliveryAreasFragment deliveryAreasFragment = new DeliveryAreasFragment();
    Bundle args = new Bundle();
    deliveryAreasFragment.setArguments(args);
    return deliveryAreasFragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    sendCrashliticLog("DeliveryAreasFragment onCreateView called");
    dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_delivery_areas, container, false);
    return dataBinding.getRoot();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getMainActivity().getSupportActionBar() != null) {
      getMainActivity().getSupportActionBar().hide();
    }
    // Clears the flag inherited from the base class before the location service is set up below.
    isAddressRequest = false;
    // The views are bound on the first start of each view; a later start of the same view, e.g.
    // back from the background, keeps its listeners and the typed text.
    if (inflaterView != getView()) {
      inflaterView = getView();
      init(inflaterView);
    }
    initLocationService(inflaterView, getActivity());

  }

  @Override
  public void onStop() {
    super.onStop();
    if (getMainActivity().getSupportActionBar() != null) {
      getMainActivity().getSupportActionBar().show();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (searchSubscription != null) {
      searchSubscription.unsubscribe();
    }
    sendCrashliticLog("DeliveryAreasFragment onDestroyView called");
  }

  /**
   * Method that init all views of the fragment.
   *
   * @param view is the view fragment.
   */
  private void init(View view) {
    postCodesHistory = DeliveryHistoryHelper.getPostcodes(getActivity());
    if (view != null) {
      // The first restaurant in the list sets the country for every postcode lookup; an empty
      // restaurant list makes this throw.
      countryId = Integer.toString(getApplication().getRestaurantList().get(0).getCountryId());
      progressBar = view.findViewById(R.id.delivery_areas_progress_bar);
      deliveryFl = view.findViewById(R.id.delivery_areas_frame_layout);
      initRecyclerView(view);
      initSearchField(view);
      implementCustomizations();
    }
  }

  private void implementCustomizations() {
    AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
    deliveryFl.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean));
  }

  /**
   * Method that init recycler view.
   *
   * @param view is the fragment view.
   */
  private void initRecyclerView(View view) {
    postCodeList = view.findViewById(R.id.delivery_areas_list);
    postCodeList.setLayoutManager(new LinearLayoutManager(getActivity()));
    ItemType<DeliveryAreasListItemBinding> itemType = new ItemType<DeliveryAreasListItemBinding>(R.layout.delivery_areas_list_item) {
      @Override
      public void onCreate(@NotNull Holder<DeliveryAreasListItemBinding> holder) {
        super.onCreate(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            getBackToPreviousScreen(holder.getBinding().getItem());
          }
        });
      }
    };

    postCodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // The keyboard is hidden only when there are rows to scroll, so an empty list does not
        // take focus away from typing.
        if (!postCodes.isEmpty()) {
          Util.hideKeyboard(getActivity(), inputText);
        }
        super.onScrollStateChanged(recyclerView, newState);
      }
    });

    postCodeList.addItemDecoration(new DividerItemDecoration(getMainActivity(), DividerItemDecoration.VERTICAL));
    new LastAdapter(postCodes, BR.item).handler(new TypeHandler() {
      @Override
      public BaseType getItemType(@NotNull Object item, int position) {
        return itemType;
      }
    }).map(String.class, R.layout.delivery_areas_list_item).into(postCodeList);
  }

  /**
   * Method that init search field for delivery areas.
   *
   * @param view is the fragment view.
   */
  private void initSearchField(View view) {
    clearPostCode = view.findViewById(R.id.deliavery_areas_clear_postcode_button);
    inputText = view.findViewById(R.id.delivery_areas_postcode);
    inputText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
    inputText.setHint(DeliveryUtils.getHint((getApplication().getRestaurantList().get(0))));
    clearPostCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (inputText != null) {
          inputText.setText("");
        }
      }
    });


    inputText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(final Editable editable) {
        progressBar.setVisibility(View.VISIBLE);
        // The list is cleared and the spinner shown before every search, so stale results never
        // stay visible while a new query runs.
        postCodes.clear();
        dataBinding.setVariable(BR.isPostcodeEmpty, editable.toString().isEmpty());
        if (searchSubscription != null) {
          searchSubscription.unsubscribe();
        }
        if (!editable.toString().isEmpty()) {
          // Each non-empty edit subscribes a new search on the field in place of the earlier one;
          // the debounce waits 350 ms after the last change before a lookup is made.
          searchSubscription = RxSearch.fromSearchView(inputText)

              .observeOn(Schedulers.io())
              .debounce(350, TimeUnit.MILLISECONDS)
              .switchMap(new Func1<String, Observable<List<String>>>() {
                @Override
                public Observable<List<String>> call(String s) {
                  // The query uses the captured editable, not the emitted string, so it reads
                  // whatever the field holds when the lookup runs.
                  return Observable.just(findZipCodes(editable.toString(), countryId));
                }
              })
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Subscriber<List<String>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                  Log.d("ERROR", "onError: ");
                  progressBar.setVisibility(View.GONE);
                  checkApiCallError(e.getMessage());
                }

                @Override
                public void onNext(List<String> foundPostCodes) {
                  progressBar.setVisibility(View.GONE);
                  // An empty result shows the stored postcode history instead of an empty list.
                  if (foundPostCodes.isEmpty()) {
                    addPostCodesHistory();
                    // The no-results toast only appears for queries of at least four characters,
                    // so short partial codes fall back to the history silently.
                    if (!editable.toString().isEmpty() && editable.length() >= 4) {
                      Toast.makeText(getActivity(), R.string.delivery_areas_no_results_found_error,
                          Toast.LENGTH_SHORT).show();
                    }
                  } else {
                    postCodes.clear();
                    postCodes.addAll(foundPostCodes);
                  }
                }
              });
        } else {
          // With an empty field no search runs, and the history is shown at once.
          addPostCodesHistory();
          progressBar.setVisibility(View.GONE);
        }
      }
    });
    String deliveryPostCode = getApplication().getDeliveryAreasPostCode();
    // Restoring the saved postcode goes through the text watcher above, so it starts a search or
    // shows the history straight away.
    inputText.setText(TextUtils.isEmpty(deliveryPostCode)? "" : deliveryPostCode);
    // Places the cursor after the restored text so typing continues at its end.
    inputText.setSelection(inputText.getText().length());


    Util.showKeyboardAndFocusOnView(getMainActivity(), inputText);
  }

  private void addPostCodesHistory() {
    postCodes.clear();
    postCodes.addAll(postCodesHistory);
  }

  /**
   * Method that set call to retrofit service and return list of post codes.
   *
   * @param postCode is post code user type.
   * @return list of post codes.
   */
  private List<String> findZipCodes(String postCode, String countryId) {
    List<String> postCodesResponse = new ArrayList<>();
    try {
      // This is a blocking network call, so it must run off the main thread; it is only reached
      // after the switch to the io scheduler.
      List<String> body = NetworkService.getInstance(getContext()).getZipCodes(postCode, countryId).execute().body();
      if (body != null) {
        postCodesResponse = body;
      }
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
    // A non-2xx response gives the empty list, which the caller shows as no results; an
    // IOException goes to the subscriber's onError as a network failure.
    return postCodesResponse;
  }

  /**
   * Method that get back to previous fragment and update current selected postCode.
   *
   * @param selectedPostCode is updated post code.
   */
  private void getBackToPreviousScreen(String selectedPostCode) {
    Util.hideKeyboard(getActivity(), inputText);
    // The history is saved before the null check, so backing out with a null selection still
    // stores the history.
    DeliveryHistoryHelper.savePostcodes(getActivity(), postCodesHistory, selectedPostCode);
    // Back navigation passes null, which keeps the previously chosen postcode.
    if (selectedPostCode != null) {
      getApplication().setDeliveryAreasPostCode(selectedPostCode);
    }
    getMainActivity().selectFragment(getMainActivity().getRealPreviousFragmentId());
  }

  @Override
  public void onBackButtonPressed() {
    // Leaves without changing the postcode; the history is still saved.
    getBackToPreviousScreen(null);
  }
}
