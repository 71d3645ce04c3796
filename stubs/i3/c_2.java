// Stand-in for Firebase JobDispatcher's job parameters (the name is the one the code uses).
package i3;

public class c_2 {
}
