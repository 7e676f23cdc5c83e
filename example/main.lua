-- Requires every plug-in in the build, prints the names of each module's functions and quits.
local plugins = {
    "plugin.firebase_auth",
    "plugin.firebase_inappmessaging",
    "plugin.firebase_remote_config",
    "plugin.firebase_storage",
    "plugin.tpndebugmode",
    "plugin.tpngdpr",
    "plugin.tpngoogleplaygames",
    "plugin.tpnnetworking",
    "plugin.tpnsingular",
    "plugin.tpnunitylevelplay",
}

for _, name in ipairs(plugins) do
    local names = {}
    for functionName in pairs(require(name)) do
        names[#names + 1] = functionName
    end
    table.sort(names)
    print(name .. ": " .. table.concat(names, ", "))
end

love.event.quit()
