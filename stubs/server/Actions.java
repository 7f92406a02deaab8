/*
 * Part of the game server STAND-IN (see GameServer): registers each area's actions.
 */
package server;

class Actions {
    static void registerAll(GameServer server) {
        SessionActions.register(server);
        AccountActions.register(server);
        PlayActions.register(server);
        MarketActions.register(server);
    }
}
