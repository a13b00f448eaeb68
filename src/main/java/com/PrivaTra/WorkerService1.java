/*
 * Subclass of WorkerService that adds nothing, so it behaves identically.
 */
package com.PrivaTra;

public class WorkerService1 extends WorkerService { 

}
