/*
 * Plugin that can additionally be asked to handle exit itself.
 */
package rentebex.modules;

public abstract class ExtendPlugin extends Plugin {
    /** true表示插件自行处理退出 */
    public abstract Boolean onExit();
}
