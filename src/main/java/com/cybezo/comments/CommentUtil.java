/*
 * Classifies a review into integer codes based on whether its user is the current user and on the
 * read, mention and collaboration flags.
 */
package com.cybezo.comments;

import android.content.Context;

import com.cybezo.model.Review;
import com.cybezo.utils.SystemHelper;

public class CommentUtil {

    public static int getCommentKind(Context context, Review review, boolean isCollabItem) {
        // Returns 1 for the current user's own review, 2 for another user's review on a
        // collaboration item, and 3 otherwise.
        if (SystemHelper.isCurrentUser(context, review.user)) {
            return 1;
        } else if (!SystemHelper.isCurrentUser(context, review.user) && isCollabItem) {
            return 2;
        }
        return 3;
    }

    public static int getReviewState(Context context,Review review, boolean isRead, boolean isAtmMySelf, boolean isCollabItem) {
        // Branches are tested in order and the first match wins. The current user's read review on
        // a collaboration item skips 7 and gives 8. Another user's unread review with no mention
        // and no collaboration gives 6.
        if (SystemHelper.isCurrentUser(context, review.user) && !isRead) {
            return 4;
        } else if (SystemHelper.isCurrentUser(context, review.user) && isRead && !isAtmMySelf && !isCollabItem) {
            return 7;
        } else if (SystemHelper.isCurrentUser(context, review.user) && isRead) {
            return 8;
        } else if (!SystemHelper.isCurrentUser(context, review.user) && isRead && !isAtmMySelf && !isCollabItem) {
            return 5;
        } else if (!isCollabItem && !isAtmMySelf) {
            return 6;
        }
        return 0;
    }
}
