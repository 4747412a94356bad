// Stand-in for Facebook's SDK, which can't be had here: the server's answer to a Request.
package com.facebook;

import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject graphObject;
    private final FacebookError error;

    Response(GraphObject graphObject, FacebookError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
