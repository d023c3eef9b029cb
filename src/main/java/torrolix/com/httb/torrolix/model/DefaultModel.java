/*
 * Concrete BaseModel with no extra state, for when a plain model instance is needed.
 */
package torrolix.com.httb.torrolix.model;

import android.content.Context;

import torrolix.com.httb.torrolix.controller.AppController;

public class DefaultModel extends BaseModel {

    public DefaultModel(Context context, AppController controller) {
        super(context, controller);
    }
}
