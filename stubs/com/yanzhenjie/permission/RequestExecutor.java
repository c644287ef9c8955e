/*
 * A small working replacement for the permission library's RequestExecutor (README, stubs/): the
 * request waiting behind a Rationale; execute() goes on and asks Android for the permissions.
 */
package com.yanzhenjie.permission;

public interface RequestExecutor {

    void execute();
}
