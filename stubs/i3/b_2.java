// Stand-in for Firebase JobDispatcher's job callback (the names are the ones the code uses).
package i3;

public interface b_2 {
    void a(int result);
}
