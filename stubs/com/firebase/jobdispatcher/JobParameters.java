// Stand-in for Firebase JobDispatcher's job parameters.
package com.firebase.jobdispatcher;

/**
 * It has no members, so a job can read no tag or extras from it, unlike the library's.
 */
public class JobParameters {
}
