/*
 * Shows saved commute routes, each row with a nickname and one-line start and destination
 * addresses, and lets the user delete a route. Tapping a row's delete icon opens a yes/no dialog.
 * Choosing yes posts a delete request for that address. Once the reply arrives, the entry is
 * dropped from the cached route array in shared preferences, from the shared items list and from
 * the screen. The "hasRoute" preference then records whether any routes remain, and an emptied
 * list on the home screen switches it to the add-route view.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.garmevel.android.R;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.RoutesDetailsModel;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.viewHolders.RoutesDetailsViewHolder;
import com.garmevel.android.webservice.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RoutesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = getClass().getName();

    private Context context;
    /**
     * Held by reference, so removals made here after a delete also change the caller's list; each
     * entry that is bound is cast to RoutesDetailsModel.
     */
    private List<Object> items = null;

    public RoutesRecyclerViewAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.routes_list_item, parent, false);
        return new RoutesDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder builds only RoutesDetailsViewHolder.
        RoutesDetailsViewHolder holder = (RoutesDetailsViewHolder) viewHolder;
        configureRouteDetailsViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        if (items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    /**
     * The delete listener captures this bind's position and model, so a later tap deletes the
     * entry at the index it had when the row was last bound. A null entry returns early and leaves
     * the holder's views and listener as they were.
     */
    private void configureRouteDetailsViewHolder(RoutesDetailsViewHolder holder, final int position) {
        final RoutesDetailsModel routesDetailsModel = (RoutesDetailsModel) items.get(position);

        if (routesDetailsModel == null) {
            return;
        }

        holder.getTvRouteName().setText(routesDetailsModel.getCommuteNickName());
        holder.getTvStartingAddress().setText(getStartingAddress(routesDetailsModel));
        holder.getTvEndingAddress().setText(getDestinationAddress(routesDetailsModel));

        holder.getIvDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmationDialog(routesDetailsModel, position);
            }
        });
    }

    private String getStartingAddress(RoutesDetailsModel routesDetailsModel) {
        String address = "";

        RoutesDetailsModel.StartingAddress startingAddress = routesDetailsModel.getStartingAddress();
        String addressLine1 = startingAddress.getAddressLine1();
        String addressLine2 = startingAddress.getAddressLine2();
        String aptNum = startingAddress.getAptNum();
        String city = startingAddress.getCity();
        String state = startingAddress.getState();
        String zipCode = startingAddress.getZipcode();
        String country = startingAddress.getCountry();

        if (!TextUtils.isEmpty(aptNum)) {
            address += aptNum + ", ";
        }

        if (!TextUtils.isEmpty(addressLine1)) {
            address += addressLine1 + ", ";
        }

        if (!TextUtils.isEmpty(addressLine2)) {
            address += addressLine2 + ", ";
        }

        if (!TextUtils.isEmpty(city)) {
            address += city + ", ";
        }

        if (!TextUtils.isEmpty(state)) {
            address += state + ", ";
        }

        if (!TextUtils.isEmpty(zipCode)) {
            address += zipCode;
        }

        return address;
    }

    /**
     * Builds the destination line by the same rules and order as getStartingAddress, reading from
     * the destination address instead.
     */
    private String getDestinationAddress(RoutesDetailsModel routesDetailsModel) {
        String address = "";

        RoutesDetailsModel.DestinationAddress destinationAddress = routesDetailsModel.getDestinationAddress();
        String addressLine1 = destinationAddress.getAddressLine1();
        String addressLine2 = destinationAddress.getAddressLine2();
        String aptNum = destinationAddress.getAptNum();
        String city = destinationAddress.getCity();
        String state = destinationAddress.getState();
        String zipCode = destinationAddress.getZipcode();
        String country = destinationAddress.getCountry();

        if (!TextUtils.isEmpty(aptNum)) {
            address += aptNum + ", ";
        }

        if (!TextUtils.isEmpty(addressLine1)) {
            address += addressLine1 + ", ";
        }

        if (!TextUtils.isEmpty(addressLine2)) {
            address += addressLine2 + ", ";
        }

        if (!TextUtils.isEmpty(city)) {
            address += city + ", ";
        }

        if (!TextUtils.isEmpty(state)) {
            address += state + ", ";
        }

        if (!TextUtils.isEmpty(zipCode)) {
            address += zipCode;
        }

        return address;
    }

    private void showConfirmationDialog(final RoutesDetailsModel routesDetailsModel, final int position) {
        // Wrapping the context in the dialog theme makes the builder style the dialog with it.
        // Both buttons dismiss first, and only the positive one goes on to deleteRoute.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyDialogTheme));

        dialogBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteRoute(routesDetailsModel, position);
            }
        });

        dialogBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setMessage(context.getString(R.string.route_delete_dialog_message));

        dialogBuilder.show();
    }

    private void deleteRoute(RoutesDetailsModel routesDetailsModel, final int position) {
        // Each delete builds its own WebService, set to show error messages and a progress dialog
        // with the deleting text while the request runs.
        WebService webService = new WebService(context);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.deleting);
        webService.setUrl("https://api.carpool.example/M2SAddressService.svc/DeleteAddressForCustomer");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                // The response text is not read, so any delivered response removes the entry. The
                // preference copy is updated first, from the list entry at the captured position,
                // before that entry is removed from the list.
                removeFromPref((RoutesDetailsModel) items.get(position));
                items.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
                // "hasRoute" is written true while routes remain and false once the list is empty.
                boolean routesModelIsEmpty = (items.isEmpty());
                new SharedPreferenceManager(RoutesRecyclerViewAdapter.this.context).setBooleanValue("hasRoute", !routesModelIsEmpty);
                if (routesModelIsEmpty && context instanceof HomeScreenActivity) {
                    ((HomeScreenActivity) context).showAddRouteView();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A failed request leaves the list, preferences and screen unchanged.
                return;
            }
        }, getBody(routesDetailsModel), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Sends the customer id kept in shared preferences together with the route's address id. If a
     * put throws, the trace is printed and the object built so far is returned.
     */
    private JSONObject getBody(RoutesDetailsModel routesDetailsModel) {
        JSONObject request = null;
        try {
            request = new JSONObject();
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            request.put("CustomerId", sharedPreferenceManager.getCustomerId());
            request.put("AddressId", routesDetailsModel.getAddressId());
            LogUtils.LOGD(TAG, request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Declares that the request body is JSON in UTF-8 and that a JSON reply is expected.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * Rewrites the route array cached under "routesModel", keeping only entries whose address id
     * differs from the removed item's. When none remain, the key is removed instead of an empty
     * list being stored. A missing or empty cache, or a null item, leaves preferences unchanged.
     */
    private void removeFromPref(RoutesDetailsModel itemRemoved) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        RoutesDetailsModel[] routeArray = sharedPreferenceManager.getObject("routesModel", RoutesDetailsModel[].class);
        if (routeArray != null && routeArray.length > 0) {
            if (itemRemoved != null) {
                ArrayList<RoutesDetailsModel> routeList = new ArrayList<>();
                for (RoutesDetailsModel route : routeArray) {
                    if (itemRemoved.getAddressId() != route.getAddressId()) {
                        routeList.add(route);
                    }
                }
                if (routeList.size() > 0) {
                    sharedPreferenceManager.putObject("routesModel", routeList);
                } else {
                    sharedPreferenceManager.removeKey("routesModel");
                }
            }
        }
    }
}
