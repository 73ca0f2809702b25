/*
 * Search response: the fields inherited from CommanResponse plus a data list, left null when the
 * JSON has no data key.
 */
package com.solnelio.models.search;

import com.google.gson.annotations.SerializedName;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.auth.AuthenticationModel;

import java.util.List;

public class SearchPojo extends CommanResponse {

    @SerializedName("data")
    private List<AuthenticationModel> data;

    public List<AuthenticationModel> getData() {
        return data;
    }
}
