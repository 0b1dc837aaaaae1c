// Stand-in for the eteams IM module's signed-in user (com.zalmevel.teams.imlib, part of a separately built
// library served by no registry). No one signs in here.
package com.zalmevel.teams.imlib.module;

public class User {
}
