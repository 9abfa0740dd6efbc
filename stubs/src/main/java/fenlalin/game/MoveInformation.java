// Stand-in for the framework interface of the same name: one move of a player.
package fenlalin.game;

public interface MoveInformation {
}
